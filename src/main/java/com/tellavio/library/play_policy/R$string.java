/*
 * Int identifiers for the play policy library's string resources, covering dialog titles, button
 * labels, links and the numbered terms clauses.
 */
package com.tellavio.library.play_policy;

public final class R$string {
  public static final int pp_back = 0x7f10016c;

  public static final int pp_bullet_symbol = 0x7f10016d;

  public static final int pp_by_agreeing = 0x7f10016e;

  public static final int pp_by_agreeing_privacy_only = 0x7f10016f;

  public static final int pp_by_agreeing_terms_only = 0x7f100170;

  public static final int pp_cancel = 0x7f100171;

  public static final int pp_click_here_to_learn_more = 0x7f100172;

  public static final int pp_click_to_view_privacy_policy = 0x7f100173;

  public static final int pp_continue = 0x7f100174;

  public static final int pp_data_protection_consent_title = 0x7f100175;

  public static final int pp_disclaimer_title = 0x7f100176;

  public static final int pp_gdpr_consent_title = 0x7f100177;

  /**
   * This constant is only the ID of a string resource, not the address itself; the text has to be
   * fetched through the resources at run time.
   */
  public static final int pp_gdpr_googles_check_is_eaa_request_url = 0x7f100178;

  public static final int pp_gdpr_title = 0x7f100179;

  public static final int pp_get_paid_pro_version = 0x7f10017a;

  public static final int pp_i_understand_i_will_still_see_ads = 0x7f10017b;

  public static final int pp_learn_more_about = 0x7f10017c;

  public static final int pp_no_thank_you = 0x7f10017d;

  /**
   * Like the other fields, this is a resource ID, not a file name; the preference file's name is
   * the string this ID resolves to.
   */
  public static final int pp_play_policy_preference_file = 0x7f10017e;

  public static final int pp_privacy_and_data_safety = 0x7f10017f;

  public static final int pp_privacy_and_security = 0x7f100180;

  public static final int pp_privacy_policy_link = 0x7f100181;

  public static final int pp_privacy_policy_title = 0x7f100182;

  public static final int pp_revoke = 0x7f100183;

  public static final int pp_revoke_gdpr_consent = 0x7f100184;

  /**
   * The number in each pp_terms_clause name is part of the name only; nothing shown here fixes the
   * order in which the clauses appear.
   */
  public static final int pp_terms_clause_0_we_care_about_privacy = 0x7f100185;

  public static final int pp_terms_clause_0_we_care_about_privacy_ads = 0x7f100186;

  public static final int pp_terms_clause_1_ads = 0x7f100187;

  public static final int pp_terms_clause_1_ads2 = 0x7f100188;

  public static final int pp_terms_clause_1_ads_non_gdpr = 0x7f100189;

  public static final int pp_terms_clause_1_analytics = 0x7f10018a;

  public static final int pp_terms_clause_2_can_we_use = 0x7f10018b;

  public static final int pp_terms_clause_2_gdpr_for_ads = 0x7f10018c;

  public static final int pp_terms_clause_2_gdpr_for_analytics = 0x7f10018d;

  public static final int pp_terms_clause_3_agree_ads = 0x7f10018e;

  public static final int pp_terms_clause_3_agree_age = 0x7f10018f;

  public static final int pp_terms_clause_3_agree_analytics = 0x7f100190;

  public static final int pp_terms_clause_4_can_revoke = 0x7f100191;

  public static final int pp_terms_clause_dear_user = 0x7f100192;

  public static final int pp_terms_link = 0x7f100193;

  public static final int pp_terms_title = 0x7f100194;

  public static final int pp_we_use_third_party = 0x7f100195;

  public static final int pp_without_gdpr_consent = 0x7f100196;

  public static final int pp_yes_i_agree = 0x7f100197;

  /**
   * The private constructor stops instances of this constant holder.
   */
  private R$string() {}
}
