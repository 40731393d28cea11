package com.lormetra.monopoly;

/**
 * The types shared by the user systems and UserSystemManager. A USAction travels as its ordinal.
 */
public interface UserSystemConfig {

	enum USAction {
		kActionLogin, kActionLogout, kActionOpenUserCenter, kActionUpdate, kActionPurchase,
		kActionRealName, kActionExtraApi
	}

	enum USPayType {
		kPayTypeDefault, kPayTypeMaxCount
	}

	enum USPayResult {
		SUCCESS, FAIL
	}
}
