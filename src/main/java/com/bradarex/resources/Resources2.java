/*
 * Holds int constants grouped under the nested Strings class, read by other code as
 * Resources2.Strings.name. Two kinds of field sit side by side. Fields given a literal where they
 * are declared are compile-time constants. The blank finals get their value in the static block at
 * the end of Strings. The difference matters to callers: a constant's value is copied into each
 * class that reads it, and reading it does not initialize Strings, whereas reading a blank final
 * first runs the static block and then reads the value at run time.
 */
package com.bradarex.resources;

/**
 * Resources2 declares no fields or methods of its own and only serves as the outer name for
 * Strings; having no declared constructor, it keeps Java's implicit public one.
 */
public final class Resources2 {

    /**
     * Static nested, so its fields are reached without any Resources2 instance; being final, it
     * cannot be subclassed to add or shadow names.
     */
    public final static class Strings {
        /**
         * Blank final whose value comes from the static block below, so it cannot be used as a
         * switch case label; deleting that assignment or adding a second one is a compile error.
         */
        public static final int app_name;
        /**
         * The literal initializer makes this a compile-time constant, so case
         * Resources2.Strings.strSelectType: compiles, and each caller keeps 2131297594 in its own
         * compiled code, so a new value here only reaches classes that are compiled again.
         */
        public static final int strSelectType = 2131297594;
        /**
         * This and the next field are blank finals assigned near the end of the static block
         * rather than in declaration order; the order of those assignments has no effect because
         * each one only stores its own literal.
         */
        public static final int strZoneWithColon;
        public static final int strTypeWithColon;
        public static final int strPlsSelectZone = 2131297521;
        /**
         * The initializer wraps onto a second line but is still a single literal, so the field
         * stays a compile-time constant.
         */
        public static final int strPlsEnterFolderName =
            2131297508;
        public static final int strPlsEnterConnectorName =
            2131297507;
        public static final int strPlsReviseFolderName;
        public static final int strValidationErrorTitle =
            2131297750;
        /**
         * strSFCheckOutExpire and strYourSFCheckOutExpire are set in the static block, while the
         * nearby strSPCheckOutAlready and strSFCheckOutAlready are constants, so only the latter
         * two can appear where Java needs a constant expression, such as case labels or annotation
         * values.
         */
        public static final int strSFCheckOutExpire;
        public static final int strYourSFCheckOutExpire;
        public static final int strSPCheckOutAlready =
            2131297575;
        public static final int strSPCheckOut;
        public static final int strYourSPCheckOut;
        public static final int strSFCheckOutAlready =
            2131297572;
        public static final int strPlsReviseSPNote;
        public static final int strPlsReviseDetails;
        public static final int strPlsProvideUserFullName =
            2131297512;
        public static final int strNoComputerConfiguredHeading =
            2131297424;
        public static final int strNoComputerConfiguredText =
            2131297425;
        public static final int strUnexpectedEditError =
            2131297709;
        public static final int strMetadataUploadError =
            2131297376;
        public static final int strPlsReviseConnectorName =
            2131297513;
        public static final int strShareMultipleMessage =
            2131297624;
        public static final int strSharePointNote = 2131297626;
        public static final int strNotifyAfterEachDownload =
            2131297444;
        /**
         * The three migration message constants run in descending value order, 2131297689,
         * 2131297688 and 2131297687, so declaration order and value order are unrelated and
         * nothing should rely on either.
         */
        public static final int strTabletMigrationMessageNotStarted =
            2131297689;
        public static final int strTabletMigrationMessageInProgress =
            2131297688;
        public static final int strTabletMigrationMessageCompleted =
            2131297687;
        public static final int strMAOPausedWillQueue =
            2131297365;
        public static final int strCopyFromDevice = 2131297131;
        public static final int strStartMigration = 2131297666;
        public static final int strUnlink = 2131297715;
        public static final int strOpenShareError = 2131297467;
        public static final int strFavorites = 2131297254;
        public static final int strOpenShareMessageTitle =
            2131297469;
        public static final int strLoading = 2131297347;
        public static final int strPCCListing = 2131297477;

        /**
         * This run of abc_ constants takes consecutive values from 2131296256 to 2131296274, one
         * per field; the sequence does not carry on, because search_menu_title jumps to
         * 2131296287.
         */
        public static final int abc_action_bar_home_description =
            2131296256;
        public static final int abc_action_bar_home_description_format =
            2131296257;
        public static final int abc_action_bar_home_subtitle_description_format =
            2131296258;
        public static final int abc_action_bar_up_description =
            2131296259;
        public static final int abc_action_menu_overflow_description =
            2131296260;
        public static final int abc_action_mode_done =
            2131296261;
        public static final int abc_activity_chooser_view_see_all =
            2131296262;
        public static final int abc_activitychooserview_choose_application =
            2131296263;
        public static final int abc_capital_off = 2131296264;
        public static final int abc_capital_on = 2131296265;
        public static final int abc_search_hint = 2131296266;
        public static final int abc_searchview_description_clear =
            2131296267;
        public static final int abc_searchview_description_query =
            2131296268;
        public static final int abc_searchview_description_search =
            2131296269;
        public static final int abc_searchview_description_submit =
            2131296270;
        public static final int abc_searchview_description_voice =
            2131296271;
        public static final int abc_shareactionprovider_share_with =
            2131296272;
        public static final int abc_shareactionprovider_share_with_application =
            2131296273;
        public static final int abc_toolbar_collapse_description =
            2131296274;
        public static final int search_menu_title = 2131296287;
        public static final int status_bar_notification_info_overflow =
            2131296288;
        /**
         * From here the values jump to a higher range; the class keeps no rule of even spacing
         * between neighbouring names.
         */
        public static final int appbar_scrolling_view_behavior =
            2131297845;
        public static final int bottom_sheet_behavior =
            2131297846;
        public static final int character_counter_pattern =
            2131297848;
        public static final int password_toggle_content_description =
            2131297878;
        public static final int path_password_eye = 2131297879;
        public static final int path_password_eye_mask_strike_through =
            2131297880;
        public static final int path_password_eye_mask_visible =
            2131297881;
        public static final int path_password_strike_through =
            2131297882;
        /**
         * The twelve font-family constants are consecutive, 2131297832 through 2131297843, in the
         * same order as their declarations.
         */
        public static final int abc_font_family_body_1_material =
            2131297832;
        public static final int abc_font_family_body_2_material =
            2131297833;
        public static final int abc_font_family_button_material =
            2131297834;
        public static final int abc_font_family_caption_material =
            2131297835;
        public static final int abc_font_family_display_1_material =
            2131297836;
        public static final int abc_font_family_display_2_material =
            2131297837;
        public static final int abc_font_family_display_3_material =
            2131297838;
        public static final int abc_font_family_display_4_material =
            2131297839;
        public static final int abc_font_family_headline_material =
            2131297840;
        public static final int abc_font_family_menu_material =
            2131297841;
        public static final int abc_font_family_subhead_material =
            2131297842;
        public static final int abc_font_family_title_material =
            2131297843;
        /**
         * Start of the long run of blank finals: every field from here to worxedit_unsaved_files,
         * except worxedit_recent_files, gets its value in the static block, so a field added to
         * this run needs a matching assignment there.
         */
        public static final int coauthcheckoutmsg;
        public static final int strAccountNotMigrated;
        public static final int strAcctLocked;
        public static final int strAcctRemoved;
        public static final int strAddFavoriteFail;
        public static final int strAddFavoriteSuccess;
        public static final int strAttempts;
        public static final int strBox;
        public static final int strBrowser;
        public static final int strBrowserViewingMessage;
        public static final int strBrowserViewingOnly;
        public static final int strCancel;
        public static final int strCannotUnlink;
        public static final int strCannotUnlinkNoNet;
        public static final int strCollectFeedback;
        public static final int strConnectionErrorMessage;
        public static final int strCopyCompleted;
        public static final int strCopyDelay;
        public static final int strCopyFailed;
        public static final int strCopyInProgress;
        public static final int strCreateConnector;
        public static final int strCreateFolder;
        public static final int strDashboard;
        public static final int strDashItemDetails;
        public static final int strDashOpenItemErrorMessage;
        public static final int strDefault;
        public static final int strDocumentumConnector;
        public static final int strDropbox;
        public static final int strEmailWhenUpload;
        public static final int strEmptyZone;
        public static final int strErrorInRename;
        public static final int strFileBox;
        public static final int strFileLinkSentSucc;
        public static final int strFileNotDownloadedCantOpen;
        public static final int strFileShare;
        public static final int strFolder;
        public static final int strFolderLinkSentSucc;
        public static final int strFolderUnavailable;
        public static final int strGeneralNotificationChannelName;
        public static final int strGetApproval;
        public static final int strGoogleDrive;
        public static final int strInvalidEmailAddr;
        public static final int strItemNameConflict;
        public static final int strLinkLinkSentSucc;
        public static final int strLinkUppercase;
        public static final int strMAOAddToQueue;
        public static final int strMAODownload;
        public static final int strMAOFilesConfirmation;
        public static final int strMAOFolderConfirmation;
        public static final int strMAOItemConfirmation;
        public static final int strMAOItemsConfirmation;
        public static final int strMAONoNetworkWillQueue;
        public static final int strMAONoWIFIWillQueue;
        public static final int strMaxLengthError;
        public static final int strMaxValueError;
        public static final int strMigrationAdmin;
        public static final int strMigrationDownloadGooglePlay;
        public static final int strMigrationFooter;
        public static final int strMigrationGooglePlayMessage;
        public static final int strMigrationTitle;
        public static final int strMigrationUninstall;
        public static final int strMinValueError;
        public static final int strMinutes;
        public static final int strMoveCompleted;
        public static final int strMoveDelay;
        public static final int strMoveFailed;
        public static final int strMultipleItemsLinkSentSucc;
        public static final int strNetworkShare;
        public static final int strNoBrowser;
        public static final int strNoValidRecepients;
        public static final int strNotAuthorizedToAccessShare;
        public static final int strNoteLinkSentSucc;
        public static final int strNoteUppercase;
        public static final int strNotifyAfterFilesAccessed;
        public static final int strNumberMultipleItemsArchiveSuccess;
        public static final int strNumberMultipleItemsDeleteSuccess;
        public static final int strNumberSingleItemArchiveSuccess;
        public static final int strNumberSingleItemDeleteSuccess;
        public static final int strOffice365Name;
        public static final int strOffline;
        public static final int strOK;
        public static final int strOneAttempt;
        public static final int strOneDrive;
        public static final int strOneDriveBusiness;
        public static final int strOnline;
        public static final int strOneMinute;
        public static final int strOpenShareItemsEmpty;
        public static final int strPCCName;
        public static final int strPlsEnterPasswd;
        public static final int strPlsEnterPath;
        public static final int strPlsEnterUsername;
        public static final int strPlsReviseDetailForNote;
        public static final int strPlsReviseFolderDetail;
        public static final int strPlsReviseNameForNote;
        public static final int strProvideMessageSubject;
        public static final int strRecordingNotificationChannelName;
        public static final int strRefreshTokenError;
        public static final int strRemoveFavoriteFail;
        public static final int strRemoveFavoriteSuccess;
        public static final int strRequestFiles;
        public static final int strRequestForFileSentSucc;
        public static final int strSearch;
        public static final int strSeconds;
        public static final int strSendFileLink;
        public static final int strSendFolderLink;
        public static final int strSendLinkLink;
        public static final int strSendMultipleItemsLink;
        public static final int strSendNoteLink;
        public static final int strShare;
        public static final int strShareChannelDescription;
        public static final int strShareChannelTitle;
        public static final int strShareConnect;
        public static final int strSharePointOnline;
        public static final int strSharepoint;
        public static final int strSubLengthExceedLimitation;
        public static final int strSuccessOfTotalCopyCompleted;
        public static final int strSuccessOfTotalMoveCompleted;
        public static final int strSyncNotificationChannelDescription;
        public static final int strSyncNotificationChannelName;
        public static final int strUnknownErrorWithPeriod;
        public static final int strUninstall;
        public static final int strUnlinkSuccess;
        public static final int strUploadFiles;
        public static final int strValueRequired;
        public static final int strWorkflowChannelDescription;
        public static final int strWorkflowChannelTitle;
        public static final int strWorkflowsStatusUnknown;
        public static final int strWorkflowsNetworkError;
        public static final int strWorkflowsStatusCancelled;
        public static final int strWorkflowsStatusCompleted;
        public static final int strWorkflowsStatusDraft;
        public static final int strWorkflowsStatusInProgress;
        public static final int strWorkflowsStatusRejected;
        public static final int strWorkflowsStatusRequestedChange;
        public static final int worxedit_bookmarks;
        public static final int worxedit_extract_zip_here;
        public static final int worxedit_extracting_zip;
        public static final int worxedit_internal_storage;
        public static final int worxedit_local_files;
        /**
         * Unlike its neighbours, this field has an initializer, so it is the only constant
         * expression in its run; the padding before = is only layout.
         */
        public static final int worxedit_recent_files               =
            2131297812;
        public static final int worxedit_unsaved_files;

        /**
         * Of these six invalid-characters fields, only FileNameInvalidCharsMsg is initialized
         * inline; the other five are assigned at the start of the static block.
         */
        public static final int InvalidCharactersShareFile;
        public static final int InvalidCharactersSharePoint;
        public static final int FileNameInvalidCharsMsg             =
            2131296303;
        public static final int FolderNameInvalidCharsMsg;
        public static final int NoteNameInvalidCharsMsg;
        public static final int ConnectorNameInvalidCharsMsg;

        static {
            // Runs once, when Strings is first initialized, for example on the first read of
            // Resources2.Strings.strCancel. It assigns each blank final exactly once, in roughly
            // alphabetical order rather than declaration order. The assignments only store
            // literals and depend on nothing else, so reordering them changes nothing. Java still
            // requires each blank final above to be assigned here exactly once, or the class does
            // not compile.
            ConnectorNameInvalidCharsMsg = 2131296301;
            FolderNameInvalidCharsMsg = 2131296305;
            InvalidCharactersShareFile = 2131296307;
            InvalidCharactersSharePoint = 2131296308;
            NoteNameInvalidCharsMsg = 2131296310;
            app_name = 2131296350;
            coauthcheckoutmsg = 2131296357;
            strAccountNotMigrated = 2131297023;
            strAcctLocked = 2131297027;
            strAcctRemoved = 2131297028;
            strAddFavoriteFail = 2131297036;
            strAddFavoriteSuccess = 2131297037;
            strAttempts = 2131297058;
            strBox = 2131297067;
            strBrowser = 2131297069;
            strBrowserViewingMessage = 2131297070;
            strBrowserViewingOnly = 2131297071;
            // Because strCancel is set here, case Resources2.Strings.strCancel: is rejected by the
            // compiler while case Resources2.Strings.strLoading: compiles, so code that compares
            // against such values needs if/else for the blank finals.
            strCancel = 2131297079;
            strCannotUnlink = 2131297083;
            strCannotUnlinkNoNet = 2131297084;
            strCollectFeedback = 2131297110;
            strConnectionErrorMessage = 2131297120;
            strCopyCompleted = 2131297128;
            strCopyDelay = 2131297129;
            strCopyFailed = 2131297130;
            strCopyInProgress = 2131297132;
            strCreateConnector = 2131297138;
            strCreateFolder = 2131297142;
            strDashItemDetails = 2131297150;
            strDashOpenItemErrorMessage = 2131297151;
            strDashboard = 2131297152;
            strDefault = 2131297160;
            strDocumentumConnector = 2131297182;
            strDropbox = 2131297194;
            strEmailWhenUpload = 2131297204;
            strEmptyZone = 2131297208;
            strErrorInRename = 2131297236;
            strFileBox = 2131297258;
            strFileLinkSentSucc = 2131297262;
            strFileNotDownloadedCantOpen = 2131297265;
            strFileShare = 2131297268;
            strFolder = 2131297279;
            strFolderLinkSentSucc = 2131297286;
            strFolderUnavailable = 2131297290;
            strGeneralNotificationChannelName = 2131297296;
            strGetApproval = 2131297297;
            strGoogleDrive = 2131297308;
            strInvalidEmailAddr = 2131297321;
            strItemNameConflict = 2131297332;
            strLinkLinkSentSucc = 2131297341;
            strLinkUppercase = 2131297346;
            strMAOAddToQueue = 2131297353;
            strMAODownload = 2131297357;
            strMAOFilesConfirmation = 2131297358;
            strMAOFolderConfirmation = 2131297359;
            strMAOItemConfirmation = 2131297360;
            strMAOItemsConfirmation = 2131297361;
            strMAONoNetworkWillQueue = 2131297363;
            strMAONoWIFIWillQueue = 2131297364;
            strMaxLengthError = 2131297370;
            strMaxValueError = 2131297371;
            strMigrationAdmin = 2131297377;
            strMigrationDownloadGooglePlay = 2131297382;
            strMigrationFooter = 2131297383;
            strMigrationGooglePlayMessage = 2131297385;
            strMigrationTitle = 2131297387;
            strMigrationUninstall = 2131297388;
            strMinValueError = 2131297390;
            strMinutes = 2131297391;
            strMoveCompleted = 2131297396;
            strMoveDelay = 2131297397;
            strMoveFailed = 2131297398;
            strMultipleItemsLinkSentSucc = 2131297403;
            strNetworkShare = 2131297412;
            strNoBrowser = 2131297421;
            strNoValidRecepients = 2131297435;
            strNotAuthorizedToAccessShare = 2131297437;
            strNoteLinkSentSucc = 2131297438;
            strNoteUppercase = 2131297441;
            strNotifyAfterFilesAccessed = 2131297445;
            strNumberMultipleItemsArchiveSuccess = 2131297447;
            strNumberMultipleItemsDeleteSuccess = 2131297448;
            strNumberSingleItemArchiveSuccess = 2131297450;
            strNumberSingleItemDeleteSuccess = 2131297451;
            strOK = 2131297452;
            strOffice365Name = 2131297453;
            strOffline = 2131297454;
            strOneAttempt = 2131297458;
            strOneDrive = 2131297459;
            strOneDriveBusiness = 2131297460;
            strOneMinute = 2131297462;
            strOnline = 2131297463;
            strOpenShareItemsEmpty = 2131297468;
            strPCCName = 2131297478;
            strPlsEnterPasswd = 2131297509;
            strPlsEnterPath = 2131297510;
            strPlsEnterUsername = 2131297511;
            strPlsReviseDetailForNote = 2131297514;
            strPlsReviseDetails = 2131297515;
            strPlsReviseFolderDetail = 2131297516;
            strPlsReviseFolderName = 2131297517;
            strPlsReviseNameForNote = 2131297518;
            strPlsReviseSPNote = 2131297519;
            strProvideMessageSubject = 2131297530;
            strRecordingNotificationChannelName = 2131297537;
            strRefreshTokenError = 2131297539;
            strRemoveFavoriteFail = 2131297544;
            strRemoveFavoriteSuccess = 2131297545;
            strRequestFiles = 2131297557;
            strRequestForFileSentSucc = 2131297558;
            strSFCheckOutExpire = 2131297573;
            strSPCheckOut = 2131297574;
            strSearch = 2131297580;
            strSeconds = 2131297582;
            strSendFileLink = 2131297599;
            strSendFolderLink = 2131297601;
            strSendLinkLink = 2131297602;
            strSendMultipleItemsLink = 2131297604;
            strSendNoteLink = 2131297605;
            strShare = 2131297611;
            strShareChannelDescription = 2131297615;
            strShareChannelTitle = 2131297616;
            strShareConnect = 2131297618;
            strSharePointOnline = 2131297627;
            strSharepoint = 2131297638;
            strSubLengthExceedLimitation = 2131297678;
            strSuccessOfTotalCopyCompleted = 2131297681;
            strSuccessOfTotalMoveCompleted = 2131297682;
            strSyncNotificationChannelDescription = 2131297683;
            strSyncNotificationChannelName = 2131297684;
            strTypeWithColon = 2131297704;
            strUninstall = 2131297710;
            strUnknownErrorWithPeriod = 2131297712;
            strUnlinkSuccess = 2131297717;
            strUploadFiles = 2131297732;
            strValueRequired = 2131297751;
            strWorkflowChannelDescription = 2131297765;
            strWorkflowChannelTitle = 2131297766;
            strWorkflowsNetworkError = 2131297777;
            strWorkflowsStatusCancelled = 2131297778;
            strWorkflowsStatusCompleted = 2131297779;
            strWorkflowsStatusDraft = 2131297780;
            strWorkflowsStatusInProgress = 2131297781;
            strWorkflowsStatusRejected = 2131297782;
            strWorkflowsStatusRequestedChange = 2131297783;
            strWorkflowsStatusUnknown = 2131297784;
            strYourSFCheckOutExpire = 2131297786;
            strYourSPCheckOut = 2131297787;
            strZoneWithColon = 2131297790;
            worxedit_bookmarks = 2131297806;
            worxedit_extract_zip_here = 2131297808;
            worxedit_extracting_zip = 2131297809;
            worxedit_internal_storage = 2131297810;
            worxedit_local_files = 2131297811;
            worxedit_unsaved_files = 2131297813;
        }
    }
}
