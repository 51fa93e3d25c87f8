/*
 * Int identifiers for two drawable resources, a back arrow and a button selector.
 */
package com.tellavio.library.play_policy;

public final class R$drawable {
  public static final int ic_arrow_back = 0x7f070095;

  public static final int pp_selector_rounded_button = 0x7f070129;

  private R$drawable() {}
}
