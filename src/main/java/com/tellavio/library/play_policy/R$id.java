/*
 * Int identifiers for views in the library's layouts, each named after the view it marks, so code
 * can find a view by constant instead of by number.
 */
package com.tellavio.library.play_policy;

public final class R$id {
  /**
   * Every field here is an int constant, not a view; a layout that contains the matching view is
   * needed for a lookup by this ID to return it.
   */
  public static final int clButtonContainer = 0x7f0800a7;

  public static final int clPage1 = 0x7f0800a9;

  public static final int ivBack = 0x7f080165;

  public static final int layoutPage2 = 0x7f0801a6;

  public static final int rlTaskBar = 0x7f0802b4;

  public static final int rlTitleBg = 0x7f0802b9;

  public static final int rootView = 0x7f0802c7;

  public static final int scrollView = 0x7f0802da;

  public static final int tv = 0x7f080357;

  public static final int tvBack = 0x7f080361;

  public static final int tvClickOnEachService = 0x7f08036a;

  public static final int tvHeaderText = 0x7f080377;

  public static final int tvLearnMore = 0x7f08037f;

  public static final int tvLinks = 0x7f080381;

  public static final int tvListTitle = 0x7f080382;

  public static final int tvMessage = 0x7f080386;

  public static final int tvNegative = 0x7f08038a;

  public static final int tvNeutral = 0x7f08038b;

  public static final int tvNoConsent = 0x7f080391;

  public static final int tvPositive = 0x7f08039c;

  public static final int tvPrivacyPolicy = 0x7f08039e;

  public static final int tvRevokeGDPR = 0x7f0803a6;

  public static final int tvTerms = 0x7f0803b2;

  public static final int tvThirdPartyServices = 0x7f0803b5;

  public static final int tvTitle = 0x7f0803b7;

  /**
   * The private constructor keeps the class a holder of constants only.
   */
  private R$id() {}
}
