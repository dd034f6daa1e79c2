// Stand-in for the ad SDK's reward video screen: ads are not rebuilt here.
// A plain Activity under the name that FloatService looks up.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardExpressVideoActivity extends Activity {
}
