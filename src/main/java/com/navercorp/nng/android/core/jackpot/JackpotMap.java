package com.navercorp.nng.android.core.jackpot;

public abstract class JackpotMap
{
  // Maps the ordinals of d.c_2 to switch case labels.
  public static final int[] SWITCH_MAP;

  static
  {
    // One slot per value: only ordinal 0 maps to label 1, and the rest stay 0.
    int[] map = new int[d.c_2.values().length];
    map[0] = 1;
    SWITCH_MAP = map;
  }
}
