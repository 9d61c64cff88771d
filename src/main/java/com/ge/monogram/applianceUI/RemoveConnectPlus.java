/*
 * Shows the instruction screen for removing the connect-plus module, reusing the commissioning
 * layout with its own image, title and text. Next forwards the SelectedJid extra to
 * ReInstallConnectPlus, which asks whether to remove the appliance, and the close menu item just
 * finishes. ButterKnife.bind must run after setContentView so that the four annotated views exist.
 */
package com.ge.monogram.applianceUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;

public class RemoveConnectPlus extends AppCompatActivity {

    @BindView(R.id.app_bar)
    Toolbar toolbar;

    @BindView(R.id.commissioning_circle_image)
    ImageView imgCircle;

    @BindView(R.id.commissioning_text_content)
    TextView textContent;

    @BindView(R.id.commissioning_button_next)
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning);
        ButterKnife.bind(this);

        // Initialize Toolbar
        setSupportActionBar(toolbar);
        // The title is shown in a custom toolbar_title view inside the toolbar, so the text is set
        // there rather than through setTitle.
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(MonogramApplication.getInstance().getString(R.string.remove_connect_plus));

        imgCircle.setImageResource(R.drawable.img_commissioningimages_c2);
        textContent.setText(MonogramApplication.getInstance().getString(R.string.remove_connect_plus_description));
        btnNext.setText(MonogramApplication.getAppContext().getString(R.string.commissioninghaveacm_Button));
    }

    @OnClick(R.id.commissioning_button_next)
    public void onClickNext() {
        // The jid is read at click time and forwarded unchanged. ReInstallConnectPlus uses it for
        // the type lookup and for the id in the delete request.
        String applianceJid = this.getIntent().getStringExtra("SelectedJid");
        Intent intent = new Intent(this, ReInstallConnectPlus.class);
        intent.putExtra("SelectedJid", applianceJid);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_monogram_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close ends only this screen; every other item gets the default handling.
        if (id == R.id.close) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
}
