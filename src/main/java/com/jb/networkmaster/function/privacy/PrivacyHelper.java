/*
 * Static helpers over the app's PreferenceStore. They read and write the privacy-agreed flag and
 * the experience-program choice, and open the policy page and the program page from URLs held in
 * string resources. setPrivacyAgreed also posts a PrivacyAgreedEvent on the app event bus.
 */
package com.jb.networkmaster.function.privacy;

import android.content.Context;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import unnamed.AppInfoUtils;
import unnamed.PreferenceStore;
import unnamed.PrivacyAgreedEvent;

/**
 * Desc: 隐私声明辅助类
 *
 */
public class PrivacyHelper {

    //********************** Public **********************

    public static boolean isPrivacyAgreed() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance( TheApplication.getAppContext() );
        // Returns false until setPrivacyAgreed stores true; nothing in this class sets the flag
        // back.
        return preferenceStore.getBoolean( "key_agree_privacy", false );
    }

    public static void setPrivacyAgreed() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance( TheApplication.getAppContext() );
        preferenceStore.putBoolean( "key_agree_privacy", true );

        // The event is posted only after the flag has been put into the store.
        TheApplication.getEventBus().post( new PrivacyAgreedEvent() );
    }

    public static void setJoinUserExperience( boolean isJoin ) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance( TheApplication.getAppContext() );
        preferenceStore.putBoolean( "key_join_user_experience_program", isJoin );
    }

    public static void openAboutPage( final Context context ) {
        final String aboutPage = context.getResources().getString( R.string.law_setting_about_url );
        AppInfoUtils.openUrl( context, aboutPage );
    }

    public static void openUepPlanPage( final Context context ) {
        final String url = context.getResources().getString( R.string.privacy_uep_plan_info_page );
        AppInfoUtils.openUrl( context, url );
    }
}
