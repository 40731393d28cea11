/*
 * Holds the push provider write-permission name as a constant.
 */
package com.lormetra.monopoly;

public final class Manifest {
  public final static class permission {
    public final static String monopoly="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.ijunhai.monopoly";
  }
}
