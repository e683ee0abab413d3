/*
 * Empty type implementing Keep; it has no fields or behavior.
 */
package com.bravatro.zoulukanshijie.support_tech.browser.js;

import com.android.base.proguard.Keep;

public class JsData implements Keep {

}
