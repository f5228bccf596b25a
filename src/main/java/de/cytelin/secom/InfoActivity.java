/*
 * Fills the info screen with the app version, an edition label chosen from the whitelabel flag and
 * premium state, and the build release date.
 */
package de.cytelin.secom;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import de.syvolio.R;
import de.syvolio.config.BuildInfo;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;

public class InfoActivity extends MainActivityClass {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
        try{
            String baseVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Whitelabel builds drop a trailing "_beta", e.g. "x_beta" becomes "x"; 5 is the
            // length of that suffix.
            if(SeComResources.isWhitelabel(getApplicationContext()) && baseVersionName != null && baseVersionName.endsWith("_beta"))
                baseVersionName = baseVersionName.substring(0, baseVersionName.length() - 5);
            baseVersionName += " ";
            int resourceId = R.string.pref_header_premium_header_basic;
            // Label precedence: business for whitelabel; otherwise the premium header when
            // VALIDPREMIUM is held, changed to basic plus for a special edition whose type limit
            // is not 1; otherwise basic.
            if(SeComResources.isWhitelabel(getApplicationContext()))
                resourceId = R.string.pref_header_premium_header_business;
            else if(BillingHelper.hasPremiumFunction(this, ServerConnectionService.EPremiumFunction.VALIDPREMIUM)){
                resourceId = R.string.pref_header_premium_header;
                if(AndroidApplication.getPrefs(getApplicationContext()).isSpecialEdition() && BillingHelper.getPremiumLimit(getApplicationContext(), ServerConnectionService.EPremiumFunctionValue.SPECIALEDITIONTYPE) !=1)
                    resourceId = R.string.pref_header_premium_header_basic_plus;
            }
            ((TextView)findViewById(R.id.activity_info_text_ver)).setText(baseVersionName + getString(resourceId));
        }catch(Exception e){
            // A failure here is only logged, and the version text keeps whatever the layout set.
            AppLog.d("InfoActivity", "activity_info_text_ver", e);
        }
        ((TextView)findViewById(R.id.activity_info_text_releasedate)).setText(DateFormat.format("dd.MM.yyyy", BuildInfo.RELEASE_DATE));
	}
}
