/*
 * Builds and shows the app's full-screen modal dialogs: two app-detail sheets, exit, rating,
 * language picker, delete and low-memory confirmations, premium offers, a share chooser,
 * select-all, cache, what's-new and update prompts. Each method inflates a layout into a Dialog
 * styled R.style.Dialog_2, forwards taps on its views to the caller's View.OnClickListener or
 * RecyclerClickListener (each null-checked, so any may be null), and shows the dialog. The two
 * detail sheets and the language picker store their dialog in the shared static alertDialog, so
 * opening a detail sheet first closes the previous one. showSystemAlert starts the HUD service
 * instead and passes its text through systemAlertInstruction. All methods touch views or create a
 * Handler, so they must run on the UI thread.
 */
package utils;

import Adaptors.AppPermissionAdaptor;
import Adaptors.CustomChoserAdaptor;
import Adaptors.LanguageAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import model.AppChoserModel;
import model.AppsModel;
import model.LanguageModel;

import service.HUD;

import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

/**
 * Holds the single "current" dialog shared by showingDefaultAlert,
 * showSystemAppUninstallAlert and showlanguageAlert. It keeps a reference to the Context it was
 * built with for as long as it is set.
 */
public class AlertBoxes {
    /**
     * Stays null until one of those three methods first runs; the detail sheets read it before
     * reassigning it and rely on their catch block for that null case.
     */
    public static Dialog alertDialog;

    /**
     * Maps the fixed English permission phrases found in permissionList to localized strings for
     * the permission list in the detail sheets. Output order follows the order of the checks
     * below, not the input order, and phrases not listed here are dropped. For example ["Can
     * access your files", "May cost you money", "Unknown"] gives [cost_money, access_files]. An
     * empty input gives an empty list; both callers check for a null list before calling.
     */
    public static ArrayList<String> getPermissionForCurrentLanguage(Context act, List<String> permissionList) {
        ArrayList<String> list = new ArrayList<>();
        // Each phrase is tested with contains, so a phrase listed twice in the input still adds a
        // single localized entry.
        if (permissionList.contains("Can access your accounts"))
            list.add(act.getResources().getString(R.string.access_account));
        if (permissionList.contains("Can access your contacts"))
            list.add(act.getResources().getString(R.string.access_contact));
        if (permissionList.contains("Has access to your messages"))
            list.add(act.getResources().getString(R.string.access_messages));
        if (permissionList.contains("May cost you money"))
            list.add(act.getResources().getString(R.string.cost_money));
        if (permissionList.contains("Can access your location"))
            list.add(act.getResources().getString(R.string.access_location));
        if (permissionList.contains("Can access your files"))
            list.add(act.getResources().getString(R.string.access_files));
        return list;
    }

    /**
     * Holds the text from the most recent showSystemAlert call; it is assigned before the HUD
     * service starts, so the new text is in place when the service begins.
     */
    public static String systemAlertInstruction = "";

    /**
     * Shows the detail sheet for one app: sizes, dates, version, icon, permissions, a banner ad
     * and action rows. categoryTag decides which rows appear. Every action is handed to the
     * caller's listener; only the clear-cache and close controls dismiss the sheet themselves.
     * Each call also advances a counter stored in Prefs that periodically triggers an interstitial
     * ad.
     */
    static public void showingDefaultAlert(final Context act, final AppsModel model, Prefs appPref, final String categoryTag, final View.OnClickListener settingClick, final View.OnClickListener playstoreClick, final View.OnClickListener alertSettingClick, final View.OnClickListener uninstallClick, final View.OnClickListener shareClick, final View.OnClickListener closeClick, final View.OnClickListener sendClick, final View.OnClickListener installClick, final View.OnClickListener cacheClick) {
        try {
            // Closes whatever detail sheet or language picker is still open so only one shared
            // dialog is visible. On the very first call alertDialog is still null, so isShowing
            // throws; the catch logs it and setup continues.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
        // The field is updated right away because the clear-cache and close handlers below dismiss
        // through alertDialog at click time, not through this local variable.
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        alertDialog = dialog;
        // A window feature must be requested before setContentView adds content, so this call has
        // to stay ahead of the next line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.uninstall_alert_2);
        // Runs after setContentView so the dialog window fills the screen instead of wrapping its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        // Every opening of this sheet adds one to the stored count. Starting from 9, this call
        // makes it 10, so the branch below resets it to 0 and shows an interstitial; the next nine
        // openings only count.
        Prefs.setRateNowStatusCount(Prefs.getRateNowStatusCount() + 1);
        if (Prefs.getRateNowStatusCount() >= 10) {
            Prefs.setRateNowStatusCount(0);
            MainActivity.parentObj.instanceInterstitialAdd(0);
            // A cancelled java.util.Timer can never schedule tasks again, so a fresh Timer is
            // installed before setupInterstitialAd schedules the next ad.
            MainActivity.parentObj.timer.cancel();
            MainActivity.parentObj.timer = new Timer();
            MainActivity.parentObj.setupInterstitialAd(6000000);
        }

        TextView uninstallTxt = dialog.findViewById(R.id.uninstallTxt);
        TextView installedDateTxt = dialog.findViewById(R.id.installedDateTxt);
        TextView lastUpdateTxt = dialog.findViewById(R.id.lastUpdateTimeTxt);
        TextView clearCacheTxt = dialog.findViewById(R.id.clearCacheTxt);
        RelativeLayout settingRel = dialog.findViewById(R.id.settingRel);
        RelativeLayout openRel = dialog.findViewById(R.id.openRelative);
        RelativeLayout sendSystemRel = dialog.findViewById(R.id.sendSystemRelative);
        RelativeLayout installRel = dialog.findViewById(R.id.installRelative);

        LinearLayout reviewOpenLin = dialog.findViewById(R.id.reviewOpenLin2);

        // The tag is matched case-insensitively against localized strings, so callers must pass
        // text from the same string resources. The five user-app categories get the uninstall
        // label plus settings, open and review rows, and hide the system-send and install rows.
        if (categoryTag.equalsIgnoreCase(act.getResources().getString(R.string.my_app)) || categoryTag.equalsIgnoreCase(act.getResources().getString(R.string.most_used_app)) || categoryTag.equalsIgnoreCase(act.getResources().getString(R.string.least_used_app)) || categoryTag.equalsIgnoreCase(act.getResources().getString(R.string.inactive_app)) || categoryTag.equalsIgnoreCase(act.getResources().getString(R.string.recent_apps))) {
            uninstallTxt.setText(act.getResources().getString(R.string.unintall));
            lastUpdateTxt.setVisibility(View.VISIBLE);
            settingRel.setVisibility(View.VISIBLE);
            openRel.setVisibility(View.VISIBLE);
            reviewOpenLin.setVisibility(View.VISIBLE);
            sendSystemRel.setVisibility(View.GONE);
            installRel.setVisibility(View.GONE);
        } else if (categoryTag.equalsIgnoreCase(act.getResources().getString(R.string.system_app))) {
            lastUpdateTxt.setVisibility(View.VISIBLE);
            settingRel.setVisibility(View.VISIBLE);
            sendSystemRel.setVisibility(View.VISIBLE);
            openRel.setVisibility(View.GONE);
            installRel.setVisibility(View.GONE);
            reviewOpenLin.setVisibility(View.GONE);
        } else {
            uninstallTxt.setText(act.getResources().getString(R.string.delete));
            openRel.setVisibility(View.VISIBLE);
            reviewOpenLin.setVisibility(View.VISIBLE);
            installRel.setVisibility(View.VISIBLE);
            openRel.setVisibility(View.GONE);
            lastUpdateTxt.setVisibility(View.GONE);
            settingRel.setVisibility(View.GONE);
            sendSystemRel.setVisibility(View.GONE);
        }
        ((TextView) dialog.findViewById(R.id.codeSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getCodeSize()));
        ((TextView) dialog.findViewById(R.id.dataSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getDataSize()));
        ((TextView) dialog.findViewById(R.id.cacheSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getCacheSize() + model.getExcacheSize()));
        ((TextView) dialog.findViewById(R.id.totalSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getTotalSize() + model.getExtotalSize()).trim());
        // The last-update date uses a full month name, while the install date below uses the
        // numeric yyyy-MM-dd pattern.
        String dateStr = AppDelegate.convertMillisToDate(model.getLastUpdateTime(), "dd MMMM yyyy");
        lastUpdateTxt.setText(act.getString(R.string.last_update) + " " + dateStr);

        ((TextView) dialog.findViewById(R.id.appNameTxt)).setText(model.getAppName());
        ((TextView) dialog.findViewById(R.id.versionTxt)).setText(act.getResources().getString(R.string.version) + " " + model.getVersionName());
        installedDateTxt.setText((AppDelegate.convertMillisToDate(model.getFirstInstallTime(), "yyyy-MM-dd")));
        ((TextView) dialog.findViewById(R.id.sizeTxt)).setText(act.getResources().getString(R.string.size) + " : " + AppDelegate.humanReadableByteCount(model.getTotalSize()));
        // The icon is loaded only once and cached on the model, so reopening the sheet for the
        // same AppsModel reuses the bitmap.
        if (model.getBitmap() == null) {
            model.setBitmap(AppHelper.getBitmap(act, model.getPackageName()));
        }
        ((ImageView) dialog.findViewById(R.id.appImg)).setImageBitmap(model.getBitmap());
        // The banner keeps the visibility it has in the layout until the ad library reports a
        // loaded ad; only then does the listener make it visible.
        final AdView adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // The settings row goes to alertSettingClick, while the settings icon and the open-app row
        // both go to settingClick. None of these three handlers closes the sheet.
        settingRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertSettingClick != null) {
                    alertSettingClick.onClick(v);
                }
            }
        });

        dialog.findViewById(R.id.settingImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingClick != null) {
                    settingClick.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.ShareImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClick != null) {
                    shareClick.onClick(v);
                }
            }
        });

        dialog.findViewById(R.id.reviewRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playstoreClick != null) {
                    playstoreClick.onClick(v);
                }
            }
        });
        // Shares settingClick with the settings icon, so one listener serves both; it has to tell
        // them apart by the view it receives.
        dialog.findViewById(R.id.openAppLin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingClick != null) {
                    settingClick.onClick(v);
                }
            }
        });
        // Uninstall leaves the sheet open; closing it is up to uninstallClick, for example through
        // alertDialog.
        dialog.findViewById(R.id.uninstallRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uninstallClick != null) {
                    uninstallClick.onClick(v);
                }
            }
        });
        // Both sendRel and sendSystemRel forward to sendClick.
        final RelativeLayout sendRel = dialog.findViewById(R.id.sendRel);
        sendSystemRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendClick != null) {
                    sendClick.onClick(v);
                }
            }
        });
        sendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendClick != null) {
                    sendClick.onClick(v);
                }
            }
        });
        // Only visible in the fallback category branch above; it forwards without dismissing.
        installRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installClick != null) {
                    installClick.onClick(v);
                }
            }
        });
        // Forwards to cacheClick first, then dismisses through the shared field. That field is
        // whatever dialog was stored last, normally this sheet.
        clearCacheTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cacheClick != null) {
                    cacheClick.onClick(v);
                }
                alertDialog.dismiss();
            }
        });


        // The close icon always dismisses, even when closeClick is null.
        dialog.findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClick != null) {
                    closeClick.onClick(v);
                }
                alertDialog.dismiss();
            }
        });

        // The permission list gets its layout manager even when there is no data, so the
        // RecyclerView stays valid but empty.
        RecyclerView permisionRv = dialog.findViewById(R.id.pointRv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);
        permisionRv.setLayoutManager(layoutManager);

        // Fill with data
        if (model.getPermissions() != null) {
            // Only the phrases known to getPermissionForCurrentLanguage appear; all other
            // permission text on the model is left out.
            AppPermissionAdaptor adapter = new AppPermissionAdaptor(act, getPermissionForCurrentLanguage(act, model.getPermissions()));
            permisionRv.setAdapter(adapter);
        }
        // Shows the dialog through the field, which at this point still refers to the dialog built
        // above.
        alertDialog.show();
    }


    /**
     * Two-button exit prompt with a native ad. The stay button calls editListener and the leave
     * button calls cancelListener; each dismisses the dialog after its callback. Nothing here ends
     * the activity, so leaving is up to cancelListener.
     */
    static public void showExitAlert(final Context act, final View.OnClickListener editListener, final View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        // The native ad is requested with no listener, so its visibility is never changed here and
        // comes from the layout.
        NativeExpressAdView adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

// Start loading the ad in the background.
        adView.loadAd(adRequest);

        // The callback runs before dismiss, so it sees the dialog still showing.
        dialog.findViewById(R.id.stayTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editListener != null) {
                    editListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.leaveTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Rating prompt with three controls. Rate now forwards to rateNowClick but keeps the dialog
     * open. Not now forwards and then dismisses. The close icon dismisses with no callback.
     */
    static public void showRateNowAlert(final Context act, final View.OnClickListener rateNowNotClick,
                                        final View.OnClickListener rateNowClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        dialog.findViewById(R.id.closeImgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Leaves the dialog open after forwarding; rateNowClick must close it or leave the screen
        // itself.
        dialog.findViewById(R.id.rateNowRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateNowClick != null) {
                    rateNowClick.onClick(v);
                }
            }
        });

        dialog.findViewById(R.id.rateNotNowRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateNowNotClick != null) {
                    rateNowNotClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shows the language picker in the shared field. Unlike the detail sheets, it replaces
     * alertDialog without dismissing a dialog that is already showing. Item taps reach
     * clickListener through LanguageAdaptor, and nothing here dismisses the picker, so the
     * listener can close it through alertDialog.
     */
    static public void showlanguageAlert(final Context act, ArrayList<LanguageModel> languageModels, RecyclerClickListener clickListener) {
        alertDialog = new Dialog(act, R.style.Dialog_2);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.language_alert);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertDialog.setCancelable(true);

        RecyclerView languageList = alertDialog.findViewById(R.id.languageRv);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);
        languageList.setLayoutManager(layoutManager);

        // Fill with data
        LanguageAdaptor adapter = new LanguageAdaptor(act, languageModels, clickListener);
        // The list is shown exactly as passed in; an empty list gives an empty picker.
        languageList.setAdapter(adapter);
        alertDialog.show();
    }

    /**
     * Confirmation dialog whose title is msg. Later and now each call their listener and then
     * dismiss.
     */
    static public void showDeleteAlert(Context act, String msg, final View.OnClickListener laterClick, final View.OnClickListener nowClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_app_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        ((TextView) dialog.findViewById(R.id.titleTxt)).setText(msg);
        dialog.findViewById(R.id.laterTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (laterClick != null) {
                    laterClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.nowTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nowClick != null) {
                    nowClick.onClick(view);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Full-screen premium offer. Download and not-now call their listeners and then dismiss; the
     * close button only dismisses.
     */
    static public void showPremiumVersionAlert(final Context act, final View.OnClickListener notNowClick, final View.OnClickListener downloadClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.get_premium_version_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        ImageButton closeBtn = dialog.findViewById(R.id.closeImgBtn);
        RelativeLayout notNowRel = dialog.findViewById(R.id.notNowRel);
        // Forwards before dismissing, so downloadClick runs while the dialog is still attached.
        dialog.findViewById(R.id.downLoadNowRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadClick != null) {
                    downloadClick.onClick(v);
                }
                dialog.dismiss();
            }
        });


        notNowRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notNowClick != null) {
                    notNowClick.onClick(v);
                }
                dialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same three controls as showPremiumVersionAlert but with the smaller layout. It skips
     * setLayout, so the window keeps the size from the dialog style and layout instead of filling
     * the screen.
     */
    static public void showPremiumVersionAlert2(final Context act, final View.OnClickListener notNowClick, final View.OnClickListener downloadClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.get_premium_version_alert_small);
        dialog.setCancelable(true);

        ImageButton closeBtn = dialog.findViewById(R.id.closeImgBtn);
        RelativeLayout notNowRel = dialog.findViewById(R.id.notNowRel);
        dialog.findViewById(R.id.downLoadNowRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadClick != null) {
                    downloadClick.onClick(v);
                }
                dialog.dismiss();
            }
        });


        notNowRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notNowClick != null) {
                    notNowClick.onClick(v);
                }
                dialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Low-memory prompt with later and now buttons; each calls its listener and then dismisses.
     */
    static public void showMemoryLowAlert(Context act, final View.OnClickListener laterClick, final View.OnClickListener nowClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.memory_low_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        dialog.findViewById(R.id.laterTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (laterClick != null) {
                    laterClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.nowTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nowClick != null) {
                    nowClick.onClick(view);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Menu of five tool rows. Each row calls its listener and then dismisses the menu.
     */
    static public void showManageAppsAlert(Context act, final View.OnClickListener ramBoosterClick, final View.OnClickListener securityClick, final View.OnClickListener duplicateClick, final View.OnClickListener whatsAppClick, final View.OnClickListener cleanerClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.manage_apps_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        RelativeLayout ramBoosterRel = dialog.findViewById(R.id.ramBoosterRel);
        RelativeLayout securityPermissionRel = dialog.findViewById(R.id.securityPermissionRel);
        RelativeLayout duplicateFilesRel = dialog.findViewById(R.id.duplicateFilesRel);
        RelativeLayout whatsAppsRel = dialog.findViewById(R.id.whatsAppsRel);
        RelativeLayout cleanerRel = dialog.findViewById(R.id.cleanerRel);
        // The row for the package in Constant.WHATSAPP_PACKAGENAME is shown only if that package
        // is installed when the menu opens; the check does not run again while the menu stays
        // open.
        if (AppDelegate.appInstalledOrNot(act, Constant.WHATSAPP_PACKAGENAME)) {
            whatsAppsRel.setVisibility(View.VISIBLE);
        } else {
            whatsAppsRel.setVisibility(View.GONE);
        }
        ramBoosterRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ramBoosterClick != null) {
                    ramBoosterClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        securityPermissionRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (securityClick != null) {
                    securityClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        duplicateFilesRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (duplicateClick != null) {
                    duplicateClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        whatsAppsRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whatsAppClick != null) {
                    whatsAppClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        cleanerRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cleanerClick != null) {
                    cleanerClick.onClick(view);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shows text through the HUD service instead of a dialog. It stores the text, starts the
     * service, and stops it after Constant.system_alert_close_delay milliseconds.
     */
    static public void showSystemAlert(final Context act, String text) {
        // Must be assigned before startService so the text is already in place when the service
        // starts.
        systemAlertInstruction = text;
        final Intent intent = new Intent(act, HUD.class);
        act.startService(intent);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The Runnable keeps act and intent until the delay
        // runs out.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                act.stopService(intent);
            }
        }, Constant.system_alert_close_delay);
    }

    /**
     * Share sheet for an app with two tabs, link and file. Each tab rebuilds a chooser list of
     * apps that can receive that content. Tab taps restyle the tabs and stay open, while the fixed
     * icon buttons and more-option rows call their listeners and dismiss. Chooser item taps go to
     * chooserClick through CustomChoserAdaptor, and nothing here dismisses for them.
     */
    static public void showAppSendAlert(final Context act, RecyclerClickListener chooserClick, final View.OnClickListener apkClick, final View.OnClickListener fileClick, final View.OnClickListener sms, final View.OnClickListener emailLink, final View.OnClickListener whatsApp, final View.OnClickListener fbManger, final View.OnClickListener bluetooth, final View.OnClickListener emailFile, final View.OnClickListener skype, final View.OnClickListener wifi, final View.OnClickListener moreOptionLinkClick, final View.OnClickListener moreFileClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_send_option_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        TextView apkLinkTxt = dialog.findViewById(R.id.apkLinkTxt);
        TextView apkFileTxt = dialog.findViewById(R.id.apkFileTxt);
        ImageButton smsImgBtn = dialog.findViewById(R.id.smsImgBtn);
        ImageButton emailLinkImgBtn = dialog.findViewById(R.id.emailLinkImgBtn);
        ImageButton whatsImgBtn = dialog.findViewById(R.id.whatsImgBtn);
        ImageButton fbImgBtn = dialog.findViewById(R.id.fbImgBtn);
        ImageButton bluetoothImgBtn = dialog.findViewById(R.id.bluetoothImgBtn);
        ImageButton emailFileImgBtn = dialog.findViewById(R.id.emailFileImgBtn);
        ImageButton skypeImgBtn = dialog.findViewById(R.id.skypeImgBtn);
        ImageButton wifiImgBtn = dialog.findViewById(R.id.wifiImgBtn);

        LinearLayout apkLinkOptionLin = dialog.findViewById(R.id.apkLinkOptionLin);
        LinearLayout apkFileOptionLin = dialog.findViewById(R.id.apkFileOptionLin);
        RelativeLayout moreOptionLinkRel = dialog.findViewById(R.id.moreOptionLinkRel);
        RelativeLayout moreOptionFileRel = dialog.findViewById(R.id.moreOptionFileRel);
        RelativeLayout linkRel = dialog.findViewById(R.id.linkRel);
        RelativeLayout fileRel = dialog.findViewById(R.id.fileRel);
        RecyclerView recyclerView = dialog.findViewById(R.id.Rv);
        // The sheet opens in file mode: apps that handle ACTION_SEND_MULTIPLE with the APK MIME
        // type, the same query as the file tab.
        ArrayList<AppChoserModel> list = AppDelegate.createCustomIntentChoser(act, Intent.ACTION_SEND_MULTIPLE, Constant.APK_MIME_TYPE);
        setupChoserList(act, list, recyclerView, chooserClick);
        // Switching to the link tab calls apkClick, highlights this tab, clears the other one, and
        // refills the list with apps that handle ACTION_SEND with the text MIME type.
        apkLinkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apkClick != null) {
                    apkClick.onClick(v);
                }
                // The selected tab gets its drawable and white text. The other tab's background is
                // removed by passing resource id 0 and its text returns to colorPrimary.
                apkLinkTxt.setBackgroundResource(R.drawable.apk_link_btn);
                apkLinkTxt.setTextColor(act.getResources().getColor(R.color.white));

                apkFileTxt.setBackgroundResource(0);
                apkFileTxt.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                // The chooser list is rebuilt every time the tab is tapped, even if the tab is
                // already selected, so the installed-app query runs again.
                ArrayList<AppChoserModel> choserList = AppDelegate.createCustomIntentChoser(act, Intent.ACTION_SEND, Constant.TEXT_MIME_TYPE);
                setupChoserList(act, choserList, recyclerView, chooserClick);

            }
        });
        // Mirror of the link tab. It calls fileClick, highlights the file tab, and restores the
        // APK send-multiple list.
        apkFileTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileClick != null) {
                    fileClick.onClick(v);
                }
                apkFileTxt.setBackgroundResource(R.drawable.apk_file_btn);
                apkFileTxt.setTextColor(act.getResources().getColor(R.color.white));

                apkLinkTxt.setBackgroundResource(0);
                apkLinkTxt.setTextColor(act.getResources().getColor(R.color.colorPrimary));
                ArrayList<AppChoserModel> choserList = AppDelegate.createCustomIntentChoser(act, Intent.ACTION_SEND_MULTIPLE, Constant.APK_MIME_TYPE);
                setupChoserList(act, choserList, recyclerView, chooserClick);
            }
        });
        // Each fixed share button uses the same pattern: call the listener if it is set, then
        // dismiss the sheet.
        smsImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sms != null) {
                    sms.onClick(v);
                }
                dialog.dismiss();
            }
        });
        emailLinkImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailLink != null) {
                    emailLink.onClick(v);
                }
                dialog.dismiss();

            }
        });


        whatsImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatsApp != null) {
                    whatsApp.onClick(v);
                }
                dialog.dismiss();

            }
        });


        fbImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fbManger != null) {
                    fbManger.onClick(v);
                }
                dialog.dismiss();

            }
        });


        bluetoothImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bluetooth != null) {
                    bluetooth.onClick(v);
                }
                dialog.dismiss();

            }
        });


        emailFileImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailFile != null) {
                    emailFile.onClick(v);
                }
                dialog.dismiss();

            }
        });


        skypeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skype != null) {
                    skype.onClick(v);
                }
                dialog.dismiss();

            }
        });


        wifiImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifi != null) {
                    wifi.onClick(v);
                }
                dialog.dismiss();

            }
        });

        // The more-option rows hand off to the caller for a wider chooser, one for the link and
        // one for the file; both dismiss the sheet.
        moreOptionLinkRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreOptionLinkClick != null) {
                    moreOptionLinkClick.onClick(v);
                }
                dialog.dismiss();
            }
        });

        moreOptionFileRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreFileClick != null) {
                    moreFileClick.onClick(v);
                }
                dialog.dismiss();
            }
        });

        // Dismisses without any callback.
        dialog.findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Gives the RecyclerView a new layout manager and a new adapter each time, so the previous
     * list is replaced entirely rather than updated.
     */
    static private void setupChoserList(Context act, ArrayList<AppChoserModel> list, RecyclerView recyclerView, RecyclerClickListener chooserClick) {
        LinearLayoutManager manager = new LinearLayoutManager(act);
        recyclerView.setLayoutManager(manager);
        CustomChoserAdaptor adaptor = new CustomChoserAdaptor(act, list, chooserClick);
        recyclerView.setAdapter(adaptor);
    }

    /**
     * Shows an existing chooser list in its own dialog. Item taps go to chooserClick, and the
     * dialog only closes through the back key or from the caller.
     */
    static public void showCustomChoserAlert(Context act, ArrayList<AppChoserModel> list, RecyclerClickListener chooserClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_choser_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        RecyclerView chooserListRv = dialog.findViewById(R.id.Rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);
        chooserListRv.setLayoutManager(layoutManager);
        CustomChoserAdaptor adaptor = new CustomChoserAdaptor(act, list, chooserClick);
        chooserListRv.setAdapter(adaptor);
        dialog.show();
    }

    /**
     * Select-all confirmation at the default dialog size, since setLayout is not called. Cancel
     * and ok each call their listener and then dismiss.
     */
    static public void showSelectAllAlert(Context act, final View.OnClickListener cancelClick, final View.OnClickListener okClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_all_item_alert);
        dialog.setCancelable(true);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView okTxt = dialog.findViewById(R.id.okTxt);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClick != null) {
                    cancelClick.onClick(view);
                }
                dialog.dismiss();
            }
        });

        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okClick != null) {
                    okClick.onClick(view);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Detail sheet for system apps. It uses its own layout and a fixed row setup instead of
     * branching on the category, and it does not advance the interstitial counter. Like
     * showingDefaultAlert, it closes the previous shared dialog, stores itself in alertDialog, and
     * only the clear-cache and close controls dismiss it.
     */
    static public void showSystemAppUninstallAlert(final Context act, final AppsModel model, final String categoryTag, final View.OnClickListener settingClick, final View.OnClickListener playstoreClick, final View.OnClickListener alertSettingClick, final View.OnClickListener uninstallClick, final View.OnClickListener shareClick, final View.OnClickListener closeClick, final View.OnClickListener sendClick, final View.OnClickListener installClick, final View.OnClickListener cacheClick) {
        try {
            // On the first use alertDialog is null, so the exception is caught and logged and
            // setup continues.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        alertDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.system_uninstall_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        TextView uninstallTxt = dialog.findViewById(R.id.uninstallTxt);
        TextView installedDateTxt = dialog.findViewById(R.id.installedDateTxt);
        TextView lastUpdateTxt = dialog.findViewById(R.id.lastUpdateTimeTxt);
        TextView clearCacheTxt = dialog.findViewById(R.id.clearCacheTxt);
        RelativeLayout settingRel = dialog.findViewById(R.id.settingRel);
        RelativeLayout openRel = dialog.findViewById(R.id.openRelative);
        RelativeLayout sendSystemRel = dialog.findViewById(R.id.sendSystemRelative);
        RelativeLayout installRel = dialog.findViewById(R.id.installRelative);

        LinearLayout reviewOpenLin = dialog.findViewById(R.id.reviewOpenLin2);


        // Fixed visibility for this layout: last-update, settings and open rows are shown,
        // system-send and install rows are hidden, and the review row keeps its layout setting.
        lastUpdateTxt.setVisibility(View.VISIBLE);
        settingRel.setVisibility(View.VISIBLE);
        openRel.setVisibility(View.VISIBLE);
        sendSystemRel.setVisibility(View.GONE);
        installRel.setVisibility(View.GONE);


        ((TextView) dialog.findViewById(R.id.codeSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getCodeSize()));
        ((TextView) dialog.findViewById(R.id.dataSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getDataSize()));
        ((TextView) dialog.findViewById(R.id.cacheSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getCacheSize() + model.getExcacheSize()));
        ((TextView) dialog.findViewById(R.id.totalSizeTxt)).setText(AppDelegate.humanReadableByteCount(model.getTotalSize() + model.getExtotalSize()).trim());
        String dateStr = AppDelegate.convertMillisToDate(model.getLastUpdateTime(), "dd MMMM yyyy");
        lastUpdateTxt.setText(act.getString(R.string.last_update) + " " + dateStr);
        ((TextView) dialog.findViewById(R.id.appNameTxt)).setText(model.getAppName());
        ((TextView) dialog.findViewById(R.id.versionTxt)).setText(act.getResources().getString(R.string.version) + " " + model.getVersionName());
        installedDateTxt.setText((AppDelegate.convertMillisToDate(model.getFirstInstallTime(), "yyyy-MM-dd")));
        ((TextView) dialog.findViewById(R.id.sizeTxt)).setText(act.getResources().getString(R.string.size) + " : " + AppDelegate.humanReadableByteCount(model.getTotalSize()));
        // The icon is loaded lazily and cached on the model, so later sheets for the same model
        // skip the lookup.
        if (model.getBitmap() == null) {
            model.setBitmap(AppHelper.getBitmap(act, model.getPackageName()));
        }
        ((ImageView) dialog.findViewById(R.id.appImg)).setImageBitmap(model.getBitmap());
        // The banner becomes visible only after the ad library reports a successful load.
        final AdView adView = dialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // The settings row goes to alertSettingClick, while the settings icon and open row go to
        // settingClick; none of these dismisses.
        settingRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertSettingClick != null) {
                    alertSettingClick.onClick(v);
                }
            }
        });

        dialog.findViewById(R.id.settingImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingClick != null) {
                    settingClick.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.ShareImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClick != null) {
                    shareClick.onClick(v);
                }
            }
        });

        dialog.findViewById(R.id.reviewRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playstoreClick != null) {
                    playstoreClick.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.openAppLin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingClick != null) {
                    settingClick.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.uninstallRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uninstallClick != null) {
                    uninstallClick.onClick(v);
                }
            }
        });
        // This row forwards to sendClick, the same listener as sendSystemRel. The cache callback
        // is reached only through clearCacheTxt below.
        final RelativeLayout clearCacheRel = dialog.findViewById(R.id.clearCacheRel);
        sendSystemRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendClick != null) {
                    sendClick.onClick(v);
                }
            }
        });
        clearCacheRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendClick != null) {
                    sendClick.onClick(v);
                }
            }
        });
        installRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installClick != null) {
                    installClick.onClick(v);
                }
            }
        });
        // Calls cacheClick and then dismisses the dialog held in the shared field at click time.
        clearCacheTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cacheClick != null) {
                    cacheClick.onClick(v);
                }
                alertDialog.dismiss();
            }
        });


        // Dismisses after the optional closeClick, even when no listener was passed.
        dialog.findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClick != null) {
                    closeClick.onClick(v);
                }
                alertDialog.dismiss();
            }
        });

        // The adapter is attached only when the model has permissions; otherwise the list stays
        // empty.
        RecyclerView permisionRv = dialog.findViewById(R.id.pointRv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(act);
        permisionRv.setLayoutManager(layoutManager);

        // Fill with data
        if (model.getPermissions() != null) {
            AppPermissionAdaptor adapter = new AppPermissionAdaptor(act, getPermissionForCurrentLanguage(act, model.getPermissions()));
            permisionRv.setAdapter(adapter);
        }
        alertDialog.show();
    }

    /**
     * Shows release notes. whats_new is rendered as HTML, version becomes the title, and laterText
     * labels the single button, which calls whatsNewClick and dismisses. Back or a tap outside
     * also closes it, with no callback.
     */
    static public void showWhatssNewAlert(final Context act, String version, String whats_new, String laterText, final View.OnClickListener whatsNewClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.whats_new_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView whatsNewTxt = dialog.findViewById(R.id.whatsNewTxt);
        TextView titleTxt = dialog.findViewById(R.id.titleTxt);
        // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used. Older versions
        // only have the one-argument form, which parses the same way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            whatsNewTxt.setText(Html.fromHtml(whats_new, Html.FROM_HTML_MODE_LEGACY));
        } else {
            whatsNewTxt.setText(Html.fromHtml(whats_new));
        }
        titleTxt.setText(version);
        TextView updateTxt = dialog.findViewById(R.id.updateTxt);
        updateTxt.setText(laterText);
        updateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whatsNewClick != null) {
                    whatsNewClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Cache-clearing confirmation with a "don't ask again" checkbox tied to the stored status from
     * Prefs.getAndroid6AlertStatus. Cancel and ok each call their listener and then dismiss.
     */
    static public void showCacheAlert(final Context act, final String msg, final Prefs appPrefs, final View.OnClickListener cancelClick, final View.OnClickListener okClick) {
        final Dialog dialog = new Dialog(act, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cache_clear_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        TextView okTxt = dialog.findViewById(R.id.okTxt);
        CheckBox dontAskAgainBox = dialog.findViewById(R.id.dontAskAgainChckbox);
        // The stored state is applied before the change listener is attached, so filling the
        // checkbox does not trigger a write.
        dontAskAgainBox.setChecked(Prefs.getAndroid6AlertStatus());
        AppDelegate.Log("andorid_6 ", "" + Prefs.getAndroid6AlertStatus());
        // Each toggle is written at once, whichever button is pressed afterwards, so checking the
        // box and then cancelling still saves the choice.
        dontAskAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setAndroid6AlertStatus(isChecked);
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
                dialog.dismiss();
            }
        });

        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Update prompt showing releaseNotes as HTML. When isForced is true, the later button is
     * hidden and back or outside taps cannot close it. When it is false, the user can tap later,
     * press back or tap outside.
     */
    public static void showUpdateAvailableAlert(Context mContext, String releaseNotes, boolean isForced, View.OnClickListener laterClick, View.OnClickListener updateClick) {

        final Dialog dialog = new Dialog(mContext, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_available_alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView whatsNewTxt = dialog.findViewById(R.id.whatsNewTxt);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            whatsNewTxt.setText(Html.fromHtml(releaseNotes, Html.FROM_HTML_MODE_LEGACY));
        } else {
            whatsNewTxt.setText(Html.fromHtml(releaseNotes));
        }
        TextView updateTxt = dialog.findViewById(R.id.updateTxt);
        TextView laterTxt = dialog.findViewById(R.id.laterTxt);

        // In forced mode the only control left is update, which never dismisses, so the dialog
        // stays up until updateClick leaves the screen or the process ends.
        if (isForced) {
            laterTxt.setVisibility(View.GONE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            laterTxt.setVisibility(View.VISIBLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        // Only reachable when the prompt is not forced, since the button is hidden otherwise.
        laterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (laterClick != null) {
                    laterClick.onClick(v);
                }
                dialog.dismiss();
            }
        });


        // Unlike the later button, this handler does not dismiss, so the prompt stays open while
        // updateClick runs.
        updateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateClick != null) {
                    updateClick.onClick(v);
                }
            }
        });

        dialog.show();
    }

}
