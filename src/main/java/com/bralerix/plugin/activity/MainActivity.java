/*
 * Shows one of two preview screens, chosen at creation by whether the keyboard package reports an
 * installed version. Both screens get the same picture, logo, call-to-action text, launch source
 * and install listener. Only the install screen also gets a description. Exactly one of the two
 * view fields is set, and each lifecycle callback forwards to whichever one that is. A click on
 * install checks for the keyboard again. It either launches the keyboard with this app's package
 * name and records the apply flag, or opens the keyboard's store page.
 */
package com.bralerix.plugin.activity;

import base.sdk.util.PackageUtils;
import store.shared.pref.util.PrefUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.purple.diamond.love.R;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;

/**
 * The launcher: previews the theme when the keyboard is installed, or asks for the keyboard when
 * it is not. Its lifecycle drives the shown view's preview.
 */
public class MainActivity extends Activity {
    /**
     * Package name resolved once in onCreate, then used by every install check and by the click
     * handler.
     */
    private String keyboard;
    /**
     * Set only when the keyboard was installed at creation; the lifecycle methods test it for null
     * to choose a view, so installView is non-null whenever this is null.
     */
    private PreviewThemeView themeView;
    private PreviewInstallView installView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before isKeyboardInstalled, which reads this field.
        keyboard = PackageUtils.getKeyboardPackage(this);
        // May be null when the launching intent carries no source extra.
        String source = getIntent().getStringExtra("source");
        if (isKeyboardInstalled()) {
            themeView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.activity_preview_theme, null);
            setContentView(themeView);
            themeView.ensureKeyboardPreview();
            themeView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
            themeView.setLogo(R.drawable.ic_launcher);
            themeView.setCta(R.string.cta);
            themeView.setSource(source);
            themeView.setOnInstallListener(view -> onInstallClicked());
        } else {
            installView = (PreviewInstallView) getLayoutInflater().inflate(R.layout.activity_preview_install, null);
            setContentView(installView);
            installView.setInstallDescription(getString(R.string.install_description));
            installView.ensureKeyboardPreview();
            installView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
            installView.setLogo(R.drawable.ic_launcher);
            installView.setCta(R.string.cta);
            installView.setSource(source);
            installView.setOnInstallListener(view -> onInstallClicked());
        }
    }

    /**
     * A version of -1 from PackageUtils marks the package as absent.
     */
    private boolean isKeyboardInstalled() {
        return PackageUtils.getPackageVersion(this, keyboard) != -1;
    }

    /**
     * Applies the theme in the keyboard when it is installed, else opens the keyboard's store
     * page.
     */
    private void onInstallClicked() {
        // Checked on each click, not taken from onCreate, so a keyboard installed while this
        // screen stays open is launched rather than sent to the store.
        if (isKeyboardInstalled()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(keyboard);
            // getLaunchIntentForPackage returns null for a package with no launcher activity; then
            // nothing is started, though the flag below is still written.
            if (launch != null) {
                launch.putExtra("theme_package", getPackageName());
                startActivity(launch);
            }
            // The flag that, per onRestart, moves the finger to the wallpaper button when the
            // activity comes back.
            PrefUtils.putBoolean(this, "apply_kb", true);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + keyboard)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (themeView != null) {
            themeView.resumePreview();
        } else {
            installView.resumePreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (themeView != null) {
            themeView.pausePreview();
        } else {
            installView.pausePreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (themeView != null) {
            themeView.stopPreview();
        } else {
            installView.stopPreview();
        }
    }

    /**
     * The finger reads the flags again, so that after the theme is applied it points at the
     * wallpaper button.
     */
    @Override
    protected void onRestart() {
        // The theme view only restarts its finger animation here, while the install view starts
        // its preview again.
        super.onRestart();
        if (themeView != null) {
            themeView.restartFingerAnimation();
        } else {
            installView.startPreview();
        }
    }
}
