/*
 * Out-of-band challenge view that fills two buttons from the challenge model and reports taps to
 * the challenge listener. b sets up a continue button and an app button that carries a parsed URI
 * as its tag; the app button is hidden when the model gives no URL. onClick disables whichever
 * button was tapped and passes the listener either the whitelist status or that URI.
 */
package atd.r0;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import atd.d.n_2;

import com.adyen.threeds2.R;

public final class e_2 extends d_2<n_2, atd.q0.c_2> {

    private final Button m = ((Button) findViewById(R.id_2.button_app));

    private final Button n = ((Button) findViewById(R.id_2.button_continue));

    public e_2(Context context) {
        this(context, null);
    }

    public e_2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public e_2(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void b(n_2 challengeModel) {
        String appUrl = challengeModel.p();
        if (appUrl != null) {
            Uri uri = Uri.parse(appUrl);
            this.m.setTag(uri);
            this.m.setText(challengeModel.o());
            this.m.setOnClickListener(this);
        } else {
            // 8 is View.GONE, so with no URL the button takes no space and never gets a click
            // listener.
            this.m.setVisibility(8);
        }
        this.n.setText(challengeModel.q());
        this.n.setOnClickListener(this);
    }

    @Override
    protected int getChallengeLayoutId() {
        return R.layout.a3ds2_view_challenge_out_of_band;
    }

    public void b_7(n_2 challengeModel) {
        String infoText = challengeModel.n();
        // Null or empty info text leaves the current info text and indicator untouched.
        if (!TextUtils.isEmpty(infoText)) {
            setInfoTextOrHide(infoText);
            setInfoTextIndicatorVisibility(false);
        }
    }

    @Override
    public String getWhitelistStatus() {
        return super.getWhitelistStatus();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (getChallengeListener() != null) {
            if (view.equals(this.n)) {
                // Disabling first means a second tap on the same button sends nothing further.
                this.n.setEnabled(false);
                getChallengeListener().a(getWhitelistStatus());
            } else if (view.equals(this.m)) {
                this.m.setEnabled(false);
                Uri uri = (Uri) this.m.getTag();
                getChallengeListener().a(uri);
            }
        }
    }
}
