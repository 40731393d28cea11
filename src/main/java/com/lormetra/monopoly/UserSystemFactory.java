package com.lormetra.monopoly;

public class UserSystemFactory {

	/**
	 * The user system of this build's channel, BuildConfig.FLAVOR "junhaiandr".
	 */
	public static UserSystemBase create() {
		return new UserSystemJunhai();
	}
}
