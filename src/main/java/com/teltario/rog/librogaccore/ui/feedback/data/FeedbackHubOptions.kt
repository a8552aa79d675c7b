/*
 * Top-level feedback categories, each with a display order, a title string resource and an
 * optional string-array resource holding its second-level choices.
 */
package com.teltario.rog.librogaccore.ui.feedback.data

import com.teltario.rog.librogaccore.R

enum class FeedbackHubOptions(val order: Int, val title: Int, val subList: Int?) {
    Headset(0, R.string.fh_option_first_headset, R.array.fh_option_list_category_headset),
    RemoteControl(1, R.string.fh_option_first_rc, R.array.fh_option_list_category_remote_control),
    Account(2, R.string.fh_option_first_account, R.array.fh_option_list_category_account),
    News(3, R.string.fh_option_first_news, R.array.fh_option_list_category_news),
    /**
     * A null subList hides the second dropdown for these last two options.
     */
    Others(4, R.string.fh_option_other_issues, null),
    Suggestion(5, R.string.fh_option_first_suggestion, null)
}
