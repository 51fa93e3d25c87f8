/*
 * Int identifiers for the library's dialog margin and padding dimension resources.
 */
package com.tellavio.library.play_policy;

public final class R$dimen {
  public static final int play_policy_dialog_margin = 0x7f06023c;

  public static final int play_policy_dialog_margin_large = 0x7f06023d;

  public static final int play_policy_dialog_padding = 0x7f06023e;

  private R$dimen() {}
}
