/*
 * Holds int identifiers for the play policy library's color resources, so code can refer to each
 * color by a named constant rather than a raw number.
 */
package com.tellavio.library.play_policy;

public final class R$color {
  public static final int black = 0x7f05002d;

  public static final int pp_dialog_bg_color = 0x7f0502c4;

  public static final int pp_dialog_button_color = 0x7f0502c5;

  public static final int pp_dialog_button_color_pressed = 0x7f0502c6;

  public static final int pp_dialog_divider_color = 0x7f0502c7;

  public static final int pp_dialog_link_color = 0x7f0502c8;

  public static final int pp_dialog_overlay_color = 0x7f0502c9;

  public static final int pp_dialog_text_color = 0x7f0502ca;

  public static final int pp_dialog_title_bg_color = 0x7f0502cb;

  public static final int pp_dialog_title_color = 0x7f0502cc;

  public static final int pp_red = 0x7f0502cd;

  public static final int white = 0x7f05036e;

  /**
   * The private constructor stops instances; only the static constants are used.
   */
  private R$color() {}
}
