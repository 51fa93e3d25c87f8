/*
 * Int identifiers for the library's layouts, one for the privacy activity and the rest for its
 * GDPR, privacy and terms dialogs.
 */
package com.tellavio.library.play_policy;

public final class R$layout {
  public static final int play_policy_activity_privacy = 0x7f0b00a9;

  public static final int play_policy_dialog_gdpr = 0x7f0b00aa;

  public static final int play_policy_dialog_gdpr_page2 = 0x7f0b00ab;

  public static final int play_policy_dialog_privacy_policy2 = 0x7f0b00ac;

  public static final int play_policy_dialog_terms = 0x7f0b00ad;

  /**
   * No instances are created; only the static constants are used.
   */
  private R$layout() {}
}
