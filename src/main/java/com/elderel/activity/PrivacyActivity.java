package com.elderel.activity;

import com.elderel.http.Const;

/**
 * 隐私政策: the page of IntroduceActivity with the privacy policy.
 */
public class PrivacyActivity extends IntroduceActivity {

	@Override
	protected String address() {
		return Const.web_pri;
	}
}
