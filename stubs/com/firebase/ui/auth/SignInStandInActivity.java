// Stand-in for FirebaseUI's sign-in screen: signs the stand-in FirebaseAuth in with the e-mail typed; no password, no server.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

/**
 * An e-mail field and a "Войти" button. The button signs in as that address, returns RESULT_OK
 * and finishes; leaving by Back returns RESULT_CANCELED.
 */
public class SignInStandInActivity extends Activity {

    static final String EXTRA_THEME = "theme";
    static final String EXTRA_LOGO = "logo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(logo);
            layout.addView(image);
        }
        EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        Button signIn = new Button(this);
        signIn.setText("Войти");
        layout.addView(signIn);
        setContentView(layout);

        signIn.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                email.setError("E-mail");
                return;
            }
            FirebaseAuth.getInstance().signInWithEmail(address);
            setResult(RESULT_OK);
            finish();
        });
    }
}
