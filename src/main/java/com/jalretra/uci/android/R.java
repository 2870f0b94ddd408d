package com.jalretra.uci.android;

public final class R {
    public static final class array {
        public static final int settings_items=0x7f090000;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #AdsAttrs_adSize com.jalretra.uci.android:adSize}</td><td></td></tr>
           <tr><td>{@link #AdsAttrs_adSizes com.jalretra.uci.android:adSizes}</td><td></td></tr>
           <tr><td>{@link #AdsAttrs_adUnitId com.jalretra.uci.android:adUnitId}</td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a CustomWalletTheme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #CustomWalletTheme_windowTransitionStyle com.jalretra.uci.android:windowTransitionStyle}</td><td></td></tr>
           </table>
           @see #CustomWalletTheme_windowTransitionStyle
         */
        public static final int[] CustomWalletTheme = {
            0x7f010003
        };
        public static final int CustomWalletTheme_windowTransitionStyle = 0;
        /** Attributes that can be used with a DragSortListView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #DragSortListView_click_remove_id com.jalretra.uci.android:click_remove_id}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_collapsed_height com.jalretra.uci.android:collapsed_height}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_drag_enabled com.jalretra.uci.android:drag_enabled}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_drag_handle_id com.jalretra.uci.android:drag_handle_id}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_drag_scroll_start com.jalretra.uci.android:drag_scroll_start}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_drag_start_mode com.jalretra.uci.android:drag_start_mode}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_drop_animation_duration com.jalretra.uci.android:drop_animation_duration}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_fling_handle_id com.jalretra.uci.android:fling_handle_id}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_float_alpha com.jalretra.uci.android:float_alpha}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_float_background_color com.jalretra.uci.android:float_background_color}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_max_drag_scroll_speed com.jalretra.uci.android:max_drag_scroll_speed}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_remove_animation_duration com.jalretra.uci.android:remove_animation_duration}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_remove_enabled com.jalretra.uci.android:remove_enabled}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_remove_mode com.jalretra.uci.android:remove_mode}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_slide_shuffle_speed com.jalretra.uci.android:slide_shuffle_speed}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_sort_enabled com.jalretra.uci.android:sort_enabled}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_track_drag_sort com.jalretra.uci.android:track_drag_sort}</td><td></td></tr>
           <tr><td>{@link #DragSortListView_use_default_controller com.jalretra.uci.android:use_default_controller}</td><td></td></tr>
           </table>
           @see #DragSortListView_click_remove_id
           @see #DragSortListView_collapsed_height
           @see #DragSortListView_drag_enabled
           @see #DragSortListView_drag_handle_id
           @see #DragSortListView_drag_scroll_start
           @see #DragSortListView_drag_start_mode
           @see #DragSortListView_drop_animation_duration
           @see #DragSortListView_fling_handle_id
           @see #DragSortListView_float_alpha
           @see #DragSortListView_float_background_color
           @see #DragSortListView_max_drag_scroll_speed
           @see #DragSortListView_remove_animation_duration
           @see #DragSortListView_remove_enabled
           @see #DragSortListView_remove_mode
           @see #DragSortListView_slide_shuffle_speed
           @see #DragSortListView_sort_enabled
           @see #DragSortListView_track_drag_sort
           @see #DragSortListView_use_default_controller
         */
        public static final int[] DragSortListView = {
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 
            0x7f010014, 0x7f010015
        };
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
        /** Attributes that can be used with a LoadingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #LoadingImageView_circleCrop com.jalretra.uci.android:circleCrop}</td><td></td></tr>
           <tr><td>{@link #LoadingImageView_imageAspectRatio com.jalretra.uci.android:imageAspectRatio}</td><td></td></tr>
           <tr><td>{@link #LoadingImageView_imageAspectRatioAdjust com.jalretra.uci.android:imageAspectRatioAdjust}</td><td></td></tr>
           </table>
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f010016, 0x7f010017, 0x7f010018
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #MapAttrs_ambientEnabled com.jalretra.uci.android:ambientEnabled}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_cameraBearing com.jalretra.uci.android:cameraBearing}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_cameraTargetLat com.jalretra.uci.android:cameraTargetLat}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_cameraTargetLng com.jalretra.uci.android:cameraTargetLng}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_cameraTilt com.jalretra.uci.android:cameraTilt}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_cameraZoom com.jalretra.uci.android:cameraZoom}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_liteMode com.jalretra.uci.android:liteMode}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_mapType com.jalretra.uci.android:mapType}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiCompass com.jalretra.uci.android:uiCompass}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiMapToolbar com.jalretra.uci.android:uiMapToolbar}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiRotateGestures com.jalretra.uci.android:uiRotateGestures}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiScrollGestures com.jalretra.uci.android:uiScrollGestures}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiTiltGestures com.jalretra.uci.android:uiTiltGestures}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiZoomControls com.jalretra.uci.android:uiZoomControls}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_uiZoomGestures com.jalretra.uci.android:uiZoomGestures}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_useViewLifecycle com.jalretra.uci.android:useViewLifecycle}</td><td></td></tr>
           <tr><td>{@link #MapAttrs_zOrderOnTop com.jalretra.uci.android:zOrderOnTop}</td><td></td></tr>
           </table>
           @see #MapAttrs_ambientEnabled
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_liteMode
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiMapToolbar
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 
            0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 
            0x7f010029
        };
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        /** Attributes that can be used with a SignInButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #SignInButton_buttonSize com.jalretra.uci.android:buttonSize}</td><td></td></tr>
           <tr><td>{@link #SignInButton_colorScheme com.jalretra.uci.android:colorScheme}</td><td></td></tr>
           <tr><td>{@link #SignInButton_scopeUris com.jalretra.uci.android:scopeUris}</td><td></td></tr>
           </table>
           @see #SignInButton_buttonSize
           @see #SignInButton_colorScheme
           @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
            0x7f01002a, 0x7f01002b, 0x7f01002c
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /** Attributes that can be used with a Speedometer.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #Speedometer_currentSpeed com.jalretra.uci.android:currentSpeed}</td><td></td></tr>
           <tr><td>{@link #Speedometer_maxSpeed com.jalretra.uci.android:maxSpeed}</td><td></td></tr>
           <tr><td>{@link #Speedometer_offColor com.jalretra.uci.android:offColor}</td><td></td></tr>
           <tr><td>{@link #Speedometer_onColor com.jalretra.uci.android:onColor}</td><td></td></tr>
           <tr><td>{@link #Speedometer_readingTextSize com.jalretra.uci.android:readingTextSize}</td><td></td></tr>
           <tr><td>{@link #Speedometer_scaleColor com.jalretra.uci.android:scaleColor}</td><td></td></tr>
           <tr><td>{@link #Speedometer_scaleTextSize com.jalretra.uci.android:scaleTextSize}</td><td></td></tr>
           </table>
           @see #Speedometer_currentSpeed
           @see #Speedometer_maxSpeed
           @see #Speedometer_offColor
           @see #Speedometer_onColor
           @see #Speedometer_readingTextSize
           @see #Speedometer_scaleColor
           @see #Speedometer_scaleTextSize
         */
        public static final int[] Speedometer = {
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 
            0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int Speedometer_currentSpeed = 1;
        public static final int Speedometer_maxSpeed = 0;
        public static final int Speedometer_offColor = 3;
        public static final int Speedometer_onColor = 2;
        public static final int Speedometer_readingTextSize = 6;
        public static final int Speedometer_scaleColor = 4;
        public static final int Speedometer_scaleTextSize = 5;
        /** Attributes that can be used with a WalletFragmentOptions.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #WalletFragmentOptions_appTheme com.jalretra.uci.android:appTheme}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentOptions_environment com.jalretra.uci.android:environment}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentOptions_fragmentMode com.jalretra.uci.android:fragmentMode}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentOptions_fragmentStyle com.jalretra.uci.android:fragmentStyle}</td><td></td></tr>
           </table>
           @see #WalletFragmentOptions_appTheme
           @see #WalletFragmentOptions_environment
           @see #WalletFragmentOptions_fragmentMode
           @see #WalletFragmentOptions_fragmentStyle
         */
        public static final int[] WalletFragmentOptions = {
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037
        };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        /** Attributes that can be used with a WalletFragmentStyle.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td>{@link #WalletFragmentStyle_buyButtonAppearance com.jalretra.uci.android:buyButtonAppearance}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_buyButtonHeight com.jalretra.uci.android:buyButtonHeight}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_buyButtonText com.jalretra.uci.android:buyButtonText}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_buyButtonWidth com.jalretra.uci.android:buyButtonWidth}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsBackground com.jalretra.uci.android:maskedWalletDetailsBackground}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsButtonBackground com.jalretra.uci.android:maskedWalletDetailsButtonBackground}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance com.jalretra.uci.android:maskedWalletDetailsButtonTextAppearance}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance com.jalretra.uci.android:maskedWalletDetailsHeaderTextAppearance}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsLogoImageType com.jalretra.uci.android:maskedWalletDetailsLogoImageType}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsLogoTextColor com.jalretra.uci.android:maskedWalletDetailsLogoTextColor}</td><td></td></tr>
           <tr><td>{@link #WalletFragmentStyle_maskedWalletDetailsTextAppearance com.jalretra.uci.android:maskedWalletDetailsTextAppearance}</td><td></td></tr>
           </table>
           @see #WalletFragmentStyle_buyButtonAppearance
           @see #WalletFragmentStyle_buyButtonHeight
           @see #WalletFragmentStyle_buyButtonText
           @see #WalletFragmentStyle_buyButtonWidth
           @see #WalletFragmentStyle_maskedWalletDetailsBackground
           @see #WalletFragmentStyle_maskedWalletDetailsButtonBackground
           @see #WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance
           @see #WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance
           @see #WalletFragmentStyle_maskedWalletDetailsLogoImageType
           @see #WalletFragmentStyle_maskedWalletDetailsLogoTextColor
           @see #WalletFragmentStyle_maskedWalletDetailsTextAppearance
         */
        public static final int[] WalletFragmentStyle = {
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 
            0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 
            0x7f010040, 0x7f010041, 0x7f010042
        };
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    };
    public static final class anim {
        public static final int rotation=0x7f040000;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int ambientEnabled=0x7f010029;
        public static final int appTheme=0x7f010034;
        public static final int buttonSize=0x7f01002a;
        public static final int buyButtonAppearance=0x7f01003b;
        public static final int buyButtonHeight=0x7f010038;
        public static final int buyButtonText=0x7f01003a;
        public static final int buyButtonWidth=0x7f010039;
        public static final int cameraBearing=0x7f01001a;
        public static final int cameraTargetLat=0x7f01001b;
        public static final int cameraTargetLng=0x7f01001c;
        public static final int cameraTilt=0x7f01001d;
        public static final int cameraZoom=0x7f01001e;
        public static final int circleCrop=0x7f010018;
        public static final int click_remove_id=0x7f010014;
        public static final int collapsed_height=0x7f010004;
        public static final int colorScheme=0x7f01002b;
        public static final int currentSpeed=0x7f01002e;
        public static final int drag_enabled=0x7f01000e;
        public static final int drag_handle_id=0x7f010012;
        public static final int drag_scroll_start=0x7f010005;
        public static final int drag_start_mode=0x7f010011;
        public static final int drop_animation_duration=0x7f01000d;
        public static final int environment=0x7f010035;
        public static final int fling_handle_id=0x7f010013;
        public static final int float_alpha=0x7f01000a;
        public static final int float_background_color=0x7f010007;
        public static final int fragmentMode=0x7f010037;
        public static final int fragmentStyle=0x7f010036;
        public static final int imageAspectRatio=0x7f010017;
        public static final int imageAspectRatioAdjust=0x7f010016;
        public static final int liteMode=0x7f01001f;
        public static final int mapType=0x7f010019;
        public static final int maskedWalletDetailsBackground=0x7f01003e;
        public static final int maskedWalletDetailsButtonBackground=0x7f010040;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f01003f;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f01003d;
        public static final int maskedWalletDetailsLogoImageType=0x7f010042;
        public static final int maskedWalletDetailsLogoTextColor=0x7f010041;
        public static final int maskedWalletDetailsTextAppearance=0x7f01003c;
        public static final int maxSpeed=0x7f01002d;
        public static final int max_drag_scroll_speed=0x7f010006;
        public static final int offColor=0x7f010030;
        public static final int onColor=0x7f01002f;
        public static final int readingTextSize=0x7f010033;
        public static final int remove_animation_duration=0x7f01000c;
        public static final int remove_enabled=0x7f010010;
        public static final int remove_mode=0x7f010008;
        public static final int scaleColor=0x7f010031;
        public static final int scaleTextSize=0x7f010032;
        public static final int scopeUris=0x7f01002c;
        public static final int slide_shuffle_speed=0x7f01000b;
        public static final int sort_enabled=0x7f01000f;
        public static final int track_drag_sort=0x7f010009;
        public static final int uiCompass=0x7f010020;
        public static final int uiMapToolbar=0x7f010028;
        public static final int uiRotateGestures=0x7f010021;
        public static final int uiScrollGestures=0x7f010022;
        public static final int uiTiltGestures=0x7f010023;
        public static final int uiZoomControls=0x7f010024;
        public static final int uiZoomGestures=0x7f010025;
        public static final int useViewLifecycle=0x7f010026;
        public static final int use_default_controller=0x7f010015;
        public static final int windowTransitionStyle=0x7f010003;
        public static final int zOrderOnTop=0x7f010027;
    }
    public static final class color {
        public static final int aqua=0x7f0a0000;
        public static final int black=0x7f0a0001;
        public static final int black_transparent=0x7f0a0002;
        public static final int blue=0x7f0a0003;
        public static final int blue_app=0x7f0a0004;
        public static final int blue_app_radius=0x7f0a0005;
        public static final int common_action_bar_splitter=0x7f0a0006;
        public static final int common_google_signin_btn_text_dark=0x7f0a003f;
        public static final int common_google_signin_btn_text_dark_default=0x7f0a0007;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0a0008;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0a0009;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0a000a;
        public static final int common_google_signin_btn_text_light=0x7f0a0040;
        public static final int common_google_signin_btn_text_light_default=0x7f0a000b;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0a000c;
        public static final int common_google_signin_btn_text_light_focused=0x7f0a000d;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0a000e;
        public static final int common_plus_signin_btn_text_dark=0x7f0a0041;
        public static final int common_plus_signin_btn_text_dark_default=0x7f0a000f;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f0a0010;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f0a0011;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f0a0012;
        public static final int common_plus_signin_btn_text_light=0x7f0a0042;
        public static final int common_plus_signin_btn_text_light_default=0x7f0a0013;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f0a0014;
        public static final int common_plus_signin_btn_text_light_focused=0x7f0a0015;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f0a0016;
        public static final int fuchsia=0x7f0a0017;
        public static final int gray=0x7f0a0018;
        public static final int gray_app=0x7f0a0019;
        public static final int gray_border_skip_dialog=0x7f0a001a;
        public static final int gray_dark_app=0x7f0a001b;
        public static final int gray_pricay_reg=0x7f0a001c;
        public static final int gray_tab_app=0x7f0a001d;
        public static final int green=0x7f0a001e;
        public static final int green_app=0x7f0a001f;
        public static final int lime=0x7f0a0020;
        public static final int maroon=0x7f0a0021;
        public static final int mph_color_rpm=0x7f0a0022;
        public static final int navy=0x7f0a0023;
        public static final int olive=0x7f0a0024;
        public static final int orange_app=0x7f0a0025;
        public static final int purple=0x7f0a0026;
        public static final int red=0x7f0a0027;
        public static final int red_app=0x7f0a0028;
        public static final int silver=0x7f0a0029;
        public static final int teal=0x7f0a002a;
        public static final int tomato_app=0x7f0a002b;
        public static final int transparent=0x7f0a002c;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f0a002d;
        public static final int wallet_bright_foreground_holo_dark=0x7f0a002e;
        public static final int wallet_bright_foreground_holo_light=0x7f0a002f;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f0a0030;
        public static final int wallet_dim_foreground_holo_dark=0x7f0a0031;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f0a0032;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f0a0033;
        public static final int wallet_highlighted_text_holo_dark=0x7f0a0034;
        public static final int wallet_highlighted_text_holo_light=0x7f0a0035;
        public static final int wallet_hint_foreground_holo_dark=0x7f0a0036;
        public static final int wallet_hint_foreground_holo_light=0x7f0a0037;
        public static final int wallet_holo_blue_light=0x7f0a0038;
        public static final int wallet_link_text_light=0x7f0a0039;
        public static final int wallet_primary_text_holo_light=0x7f0a0043;
        public static final int wallet_secondary_text_holo_dark=0x7f0a0044;
        public static final int white=0x7f0a003a;
        public static final int white_light=0x7f0a003b;
        public static final int yellow=0x7f0a003c;
        public static final int yellow_app=0x7f0a003d;
        public static final int yellow_intake_scan_dashboard=0x7f0a003e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int check_engine_header_button_text_size=0x7f070002;
        public static final int coolant_scan_dashboard_left_margin=0x7f070003;
        public static final int header_text_left_margin=0x7f070004;
        public static final int img_anim_connecting_center_h=0x7f070005;
        public static final int img_anim_connecting_center_w=0x7f070006;
        public static final int intake_scan_dashboard_bottom_margin=0x7f070007;
        public static final int intake_scan_dashboard_left_margin=0x7f070008;
        public static final int my_vehicle_list_height=0x7f070009;
        public static final int rpm_scan_dashboard_bottom_margin=0x7f07000a;
        public static final int rpm_scan_dashboard_righ_margin=0x7f07000b;
        public static final int scan_dashboard_height=0x7f07000c;
        public static final int scan_engine_rpm_niddle_x=0x7f07000d;
        public static final int scan_engine_rpm_niddle_y=0x7f07000e;
        public static final int scan_engine_rpm_pivot_x=0x7f07000f;
        public static final int scan_engine_rpm_pivot_y=0x7f070010;
        public static final int scane_engine_rpm_niddle_margin_right=0x7f070011;
        public static final int scane_engine_rpm_niddle_margin_top=0x7f070012;
        public static final int speed_dot_left_margin=0x7f070013;
        public static final int speed_mph_left_margin_scan_dashboard=0x7f070014;
        public static final int speed_oval_top_margin=0x7f070015;
        public static final int speed_radius_size=0x7f070016;
        public static final int speed_reading_text_size=0x7f070017;
        public static final int speed_reading_unit_text_size=0x7f070018;
        public static final int speed_rpm_text_size=0x7f070019;
        public static final int speed_scale_background_strock_increamental=0x7f07001a;
        public static final int speed_scan_dashboard_righ_margin=0x7f07001b;
        public static final int speed_title_size_scan_dashboard=0x7f07001c;
        public static final int splash_layout_connection_h_w=0x7f07001d;
        public static final int term_condition_content_height=0x7f07001e;
        public static final int fivedp=0x7f07001f;
        public static final int font_normal=0x7f070020;
        public static final int font_small=0x7f070021;
        public static final int tendp=0x7f070022;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_bank_on_off_toggel=0x7f020002;
        public static final int bg_check_engine_menu=0x7f020003;
        public static final int bg_check_engine_tab=0x7f020004;
        public static final int bg_coolent=0x7f020005;
        public static final int bg_info_tab=0x7f020006;
        public static final int bg_intake=0x7f020007;
        public static final int bg_popup_radius=0x7f020008;
        public static final int bg_recall_menu=0x7f020009;
        public static final int bg_recall_tab=0x7f02000a;
        public static final int bg_reg=0x7f02000b;
        public static final int bg_reg_old=0x7f02000c;
        public static final int bg_rpm=0x7f02000d;
        public static final int bg_scan_menu=0x7f02000e;
        public static final int bg_scan_tab=0x7f02000f;
        public static final int bg_settings_header=0x7f020010;
        public static final int bg_settings_menu=0x7f020011;
        public static final int bg_settings_tab=0x7f020012;
        public static final int bg_skip_dialog=0x7f020013;
        public static final int bg_smog_menu=0x7f020014;
        public static final int bg_smog_tab=0x7f020015;
        public static final int bg_speed=0x7f020016;
        public static final int bg_spinner=0x7f020017;
        public static final int bg_spinner_gray=0x7f020018;
        public static final int bg_splash=0x7f020019;
        public static final int bg_store_locator_menu=0x7f02001a;
        public static final int bg_store_locator_tab=0x7f02001b;
        public static final int btn_header_alert=0x7f02001c;
        public static final int btn_header_refresh_hover=0x7f02001d;
        public static final int btn_orange=0x7f02001e;
        public static final int cast_ic_notification_0=0x7f02001f;
        public static final int cast_ic_notification_1=0x7f020020;
        public static final int cast_ic_notification_2=0x7f020021;
        public static final int cast_ic_notification_connecting=0x7f020022;
        public static final int cast_ic_notification_on=0x7f020023;
        public static final int check=0x7f020024;
        public static final int checkbox_reg_bg=0x7f020025;
        public static final int common_full_open_on_phone=0x7f020026;
        public static final int common_google_signin_btn_icon_dark=0x7f020027;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020028;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020029;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f02002a;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f02002b;
        public static final int common_google_signin_btn_icon_light=0x7f02002c;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f02002d;
        public static final int common_google_signin_btn_icon_light_focused=0x7f02002e;
        public static final int common_google_signin_btn_icon_light_normal=0x7f02002f;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f020030;
        public static final int common_google_signin_btn_text_dark=0x7f020031;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f020032;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020033;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020034;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020035;
        public static final int common_google_signin_btn_text_light=0x7f020036;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020037;
        public static final int common_google_signin_btn_text_light_focused=0x7f020038;
        public static final int common_google_signin_btn_text_light_normal=0x7f020039;
        public static final int common_google_signin_btn_text_light_pressed=0x7f02003a;
        public static final int common_ic_googleplayservices=0x7f02003b;
        public static final int common_plus_signin_btn_icon_dark=0x7f02003c;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f02003d;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f02003e;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f02003f;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f020040;
        public static final int common_plus_signin_btn_icon_light=0x7f020041;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f020042;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f020043;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f020044;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f020045;
        public static final int common_plus_signin_btn_text_dark=0x7f020046;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f020047;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f020048;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f020049;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f02004a;
        public static final int common_plus_signin_btn_text_light=0x7f02004b;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f02004c;
        public static final int common_plus_signin_btn_text_light_focused=0x7f02004d;
        public static final int common_plus_signin_btn_text_light_normal=0x7f02004e;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f02004f;
        public static final int gotechlogo=0x7f020050;
        public static final int gotechlogo_old=0x7f020051;
        public static final int green_rect=0x7f020052;
        public static final int ic1=0x7f020053;
        public static final int ic_alert_white=0x7f020054;
        public static final int ic_arrow_menu=0x7f020055;
        public static final int ic_arrow_orange_settings=0x7f020056;
        public static final int ic_arrow_right=0x7f020057;
        public static final int ic_asterik=0x7f020058;
        public static final int ic_back=0x7f020059;
        public static final int ic_back_blue=0x7f02005a;
        public static final int ic_back_round=0x7f02005b;
        public static final int ic_check_engine_active=0x7f02005c;
        public static final int ic_check_engine_menu_active=0x7f02005d;
        public static final int ic_check_engine_menu_normal=0x7f02005e;
        public static final int ic_check_engine_normal=0x7f02005f;
        public static final int ic_checked_reg=0x7f020060;
        public static final int ic_checked_reg_old=0x7f020061;
        public static final int ic_checked_reg_old2=0x7f020062;
        public static final int ic_close=0x7f020063;
        public static final int ic_connected=0x7f020064;
        public static final int ic_connected_round=0x7f020065;
        public static final int ic_connecting=0x7f020066;
        public static final int ic_connecting_round=0x7f020067;
        public static final int ic_connection_failed=0x7f020068;
        public static final int ic_disconnected=0x7f020069;
        public static final int ic_disconnected_round=0x7f02006a;
        public static final int ic_dot_speed=0x7f02006b;
        public static final int ic_down=0x7f02006c;
        public static final int ic_down_arrow=0x7f02006d;
        public static final int ic_expanded=0x7f02006e;
        public static final int ic_generic=0x7f02006f;
        public static final int ic_graph=0x7f020070;
        public static final int ic_green_dot_coolent=0x7f020071;
        public static final int ic_info_active=0x7f020072;
        public static final int ic_info_normal=0x7f020073;
        public static final int ic_launcher=0x7f020074;
        public static final int ic_launcher_old=0x7f020075;
        public static final int ic_left_orange=0x7f020076;
        public static final int ic_left_white=0x7f020077;
        public static final int ic_logo=0x7f020078;
        public static final int ic_mail=0x7f020079;
        public static final int ic_myvechile_round=0x7f02007a;
        public static final int ic_not_expanded=0x7f02007b;
        public static final int ic_page_indicator_active=0x7f02007c;
        public static final int ic_page_indicator_normal=0x7f02007d;
        public static final int ic_pin_current=0x7f02007e;
        public static final int ic_pin_marker=0x7f02007f;
        public static final int ic_pin_marker_old=0x7f020080;
        public static final int ic_plusone_medium_off_client=0x7f020081;
        public static final int ic_plusone_small_off_client=0x7f020082;
        public static final int ic_plusone_standard_off_client=0x7f020083;
        public static final int ic_plusone_tall_off_client=0x7f020084;
        public static final int ic_popup_arrow_radius=0x7f020085;
        public static final int ic_question_mark=0x7f020086;
        public static final int ic_question_mark_old=0x7f020087;
        public static final int ic_question_mark_old_2=0x7f020088;
        public static final int ic_recall_active=0x7f020089;
        public static final int ic_recall_menu_active=0x7f02008a;
        public static final int ic_recall_menu_normal=0x7f02008b;
        public static final int ic_recall_normal=0x7f02008c;
        public static final int ic_right_orange=0x7f02008d;
        public static final int ic_right_white=0x7f02008e;
        public static final int ic_save=0x7f02008f;
        public static final int ic_scan_active=0x7f020090;
        public static final int ic_scan_menu_active=0x7f020091;
        public static final int ic_scan_menu_normal=0x7f020092;
        public static final int ic_scan_normal=0x7f020093;
        public static final int ic_setting_active=0x7f020094;
        public static final int ic_setting_normal=0x7f020095;
        public static final int ic_settings_drag_handle=0x7f020096;
        public static final int ic_settings_menu_active=0x7f020097;
        public static final int ic_settings_menu_normal=0x7f020098;
        public static final int ic_slidder=0x7f020099;
        public static final int ic_store_locator_active=0x7f02009a;
        public static final int ic_store_locator_menu_active=0x7f02009b;
        public static final int ic_store_locator_menu_normal=0x7f02009c;
        public static final int ic_store_locator_normal=0x7f02009d;
        public static final int ic_uncheck_reg=0x7f02009e;
        public static final int ic_uncheck_reg_old=0x7f02009f;
        public static final int ic_uncheck_reg_old2=0x7f0200a0;
        public static final int ic_up=0x7f0200a1;
        public static final int img_anim_connecting=0x7f0200a2;
        public static final int img_anim_connecting_center=0x7f0200a3;
        public static final int img_anim_connecting_old=0x7f0200a4;
        public static final int img_anim_connecting_old2=0x7f0200a5;
        public static final int img_anim_connecting_splash=0x7f0200a6;
        public static final int img_bluetooth=0x7f0200a7;
        public static final int img_car_front=0x7f0200a8;
        public static final int img_car_front_connected=0x7f0200a9;
        public static final int img_car_side=0x7f0200aa;
        public static final int img_car_side_connected=0x7f0200ab;
        public static final int img_car_side_old=0x7f0200ac;
        public static final int img_connect_arrow=0x7f0200ad;
        public static final int img_connected=0x7f0200ae;
        public static final int img_connecting=0x7f0200af;
        public static final int img_connection_failed=0x7f0200b0;
        public static final int img_device=0x7f0200b1;
        public static final int img_device_connecting=0x7f0200b2;
        public static final int img_device_connecting_old=0x7f0200b3;
        public static final int img_devider_settings=0x7f0200b4;
        public static final int img_devider_small=0x7f0200b5;
        public static final int img_dongle_connecting=0x7f0200b6;
        public static final int img_hand=0x7f0200b7;
        public static final int img_header_reg=0x7f0200b8;
        public static final int img_line_reg=0x7f0200b9;
        public static final int img_rpm_niddle=0x7f0200ba;
        public static final int img_splash_logo1=0x7f0200bb;
        public static final int img_splash_logo1_old=0x7f0200bc;
        public static final int img_splash_logo2=0x7f0200bd;
        public static final int img_splash_logo2_old=0x7f0200be;
        public static final int img_splash_logo2_old_tm=0x7f0200bf;
        public static final int img_tgl_bank_off=0x7f0200c0;
        public static final int img_tgl_bank_on=0x7f0200c1;
        public static final int leaf_active=0x7f0200c2;
        public static final int leaf_inactive=0x7f0200c3;
        public static final int logo_header=0x7f0200c4;
        public static final int logo_header_old=0x7f0200c5;
        public static final int logo_header_old_1=0x7f0200c6;
        public static final int logo_header_old_tm=0x7f0200c7;
        public static final int logo_header_pdf=0x7f0200c8;
        public static final int na=0x7f0200c9;
        public static final int orange_btn=0x7f0200ca;
        public static final int plastic1=0x7f0200cb;
        public static final int powered_by_google_dark=0x7f0200cc;
        public static final int powered_by_google_light=0x7f0200cd;
        public static final int rectangle=0x7f0200ce;
        public static final int rectangle_dialog=0x7f0200cf;
        public static final int red_rect=0x7f0200d0;
        public static final int rounded_rectangle_bottom=0x7f0200d1;
        public static final int rounded_rectangle_top=0x7f0200d2;
        public static final int tab_text_selector=0x7f0200d3;
        public static final int white_bar=0x7f0200d4;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f0b0128;
        public static final int Speedometer=0x7f0b00e3;
        public static final int action_settings=0x7f0b01c4;
        public static final int adjust_height=0x7f0b000a;
        public static final int adjust_width=0x7f0b000b;
        public static final int android_pay=0x7f0b0030;
        public static final int android_pay_dark=0x7f0b0027;
        public static final int android_pay_light=0x7f0b0028;
        public static final int android_pay_light_with_border=0x7f0b0029;
        public static final int auto=0x7f0b0013;
        public static final int book_now=0x7f0b0020;
        public static final int btnAgree=0x7f0b00f3;
        public static final int btnBT=0x7f0b007f;
        public static final int btnButton2=0x7f0b0059;
        public static final int btnCancel=0x7f0b008b;
        public static final int btnCelsius=0x7f0b0161;
        public static final int btnClose=0x7f0b0037;
        public static final int btnContinue=0x7f0b00e0;
        public static final int btnDashboard=0x7f0b017c;
        public static final int btnDirection=0x7f0b018b;
        public static final int btnEdit=0x7f0b00de;
        public static final int btnEmailAgreement=0x7f0b00f2;
        public static final int btnFahrenheit=0x7f0b0160;
        public static final int btnFreezeFrame=0x7f0b003e;
        public static final int btnGeneral=0x7f0b017b;
        public static final int btnInfo=0x7f0b017d;
        public static final int btnKilometer=0x7f0b015d;
        public static final int btnMile=0x7f0b015c;
        public static final int btnNew=0x7f0b014f;
        public static final int btnNo=0x7f0b00be;
        public static final int btnOk=0x7f0b014e;
        public static final int btnPending=0x7f0b0048;
        public static final int btnPermanent=0x7f0b0049;
        public static final int btnRadius=0x7f0b0190;
        public static final int btnRecall=0x7f0b0110;
        public static final int btnRefresh=0x7f0b0040;
        public static final int btnRemove=0x7f0b00df;
        public static final int btnReset=0x7f0b003f;
        public static final int btnRetry=0x7f0b0073;
        public static final int btnSave=0x7f0b0041;
        public static final int btnSaveVin=0x7f0b01b0;
        public static final int btnScan=0x7f0b01af;
        public static final int btnStored=0x7f0b0047;
        public static final int btnTsb=0x7f0b010f;
        public static final int btnYes=0x7f0b00bd;
        public static final int btn_MAF=0x7f0b0065;
        public static final int btn_O2=0x7f0b0066;
        public static final int btn_RPM=0x7f0b0069;
        public static final int btn_Temp=0x7f0b0068;
        public static final int btn_connect=0x7f0b0062;
        public static final int btn_discoverable=0x7f0b0063;
        public static final int btn_maf=0x7f0b00ce;
        public static final int btn_o2=0x7f0b00e8;
        public static final int btn_speed=0x7f0b0067;
        public static final int button_scan=0x7f0b006e;
        public static final int button_send=0x7f0b00d1;
        public static final int buyButton=0x7f0b001c;
        public static final int buy_now=0x7f0b0021;
        public static final int buy_with=0x7f0b0022;
        public static final int buy_with_google=0x7f0b0023;
        public static final int cast_notification_id=0x7f0b0000;
        public static final int chartContainer=0x7f0b0093;
        public static final int chartContainerB1S1=0x7f0b0036;
        public static final int chkAutoZoneNumber=0x7f0b0116;
        public static final int chkBox=0x7f0b014c;
        public static final int chkEdit=0x7f0b00d6;
        public static final int chkEdit1=0x7f0b0122;
        public static final int chkManualOverride=0x7f0b01ac;
        public static final int chkTermsCond=0x7f0b00ef;
        public static final int classic=0x7f0b002a;
        public static final int clickRemove=0x7f0b0005;
        public static final int click_remove=0x7f0b0001;
        public static final int dark=0x7f0b0014;
        public static final int discoverable=0x7f0b01c6;
        public static final int divider=0x7f0b0045;
        public static final int donate_with=0x7f0b0024;
        public static final int donate_with_google=0x7f0b0025;
        public static final int drag_handle=0x7f0b0002;
        public static final int edit_text_out=0x7f0b00d0;
        public static final int edtAZNumber=0x7f0b0117;
        public static final int edtEmail=0x7f0b0115;
        public static final int edtFilter=0x7f0b010d;
        public static final int edtFirstName=0x7f0b0113;
        public static final int edtLastName=0x7f0b0114;
        public static final int edtVIN=0x7f0b01b1;
        public static final int edtVINDialog=0x7f0b00e2;
        public static final int edtVehicleLable=0x7f0b008a;
        public static final int edtVehicleName=0x7f0b01b2;
        public static final int expListViewFreezeFrame=0x7f0b00b9;
        public static final int expListViewRECALL=0x7f0b010e;
        public static final int expListViewTSB=0x7f0b01aa;
        public static final int expListViewTroubleCodes=0x7f0b01a1;
        public static final int flingRemove=0x7f0b0006;
        public static final int frmRPM=0x7f0b012d;
        public static final int google_wallet_classic=0x7f0b002b;
        public static final int google_wallet_grayscale=0x7f0b002c;
        public static final int google_wallet_monochrome=0x7f0b002d;
        public static final int grayscale=0x7f0b002e;
        public static final int holo_dark=0x7f0b0016;
        public static final int holo_light=0x7f0b0017;
        public static final int hybrid=0x7f0b000c;
        public static final int icUpArrow=0x7f0b0191;
        public static final int icon_only=0x7f0b0010;
        public static final int imgArrow=0x7f0b011b;
        public static final int imgArrow1=0x7f0b0082;
        public static final int imgArrow2=0x7f0b0083;
        public static final int imgArrow3=0x7f0b0084;
        public static final int imgArrow4=0x7f0b0085;
        public static final int imgArrow5=0x7f0b0086;
        public static final int imgArrow6=0x7f0b0087;
        public static final int imgBack=0x7f0b00c1;
        public static final int imgCarFront=0x7f0b00d5;
        public static final int imgConnecting=0x7f0b0071;
        public static final int imgConnectionStatus=0x7f0b00c3;
        public static final int imgDevice=0x7f0b0080;
        public static final int imgDeviceStatus=0x7f0b003a;
        public static final int imgDeviderChk=0x7f0b00f0;
        public static final int imgDeviderSmall=0x7f0b006f;
        public static final int imgDeviderSmall1=0x7f0b003c;
        public static final int imgDeviderSmall2=0x7f0b0042;
        public static final int imgDeviderSmall5=0x7f0b0099;
        public static final int imgDeviderSmallSmog=0x7f0b0095;
        public static final int imgEmail=0x7f0b00b8;
        public static final int imgGenericMode=0x7f0b00c5;
        public static final int imgGraph=0x7f0b008c;
        public static final int imgHardVer=0x7f0b0176;
        public static final int imgListView=0x7f0b011a;
        public static final int imgLogo=0x7f0b005b;
        public static final int imgLogo1=0x7f0b017f;
        public static final int imgLogo2=0x7f0b00f8;
        public static final int imgLogout=0x7f0b0170;
        public static final int imgNhtsaInfo=0x7f0b01a8;
        public static final int imgProfile=0x7f0b0164;
        public static final int imgQuestionMark=0x7f0b00c2;
        public static final int imgRPMNiddle=0x7f0b012b;
        public static final int imgRecallInfo=0x7f0b010a;
        public static final int imgReg=0x7f0b0167;
        public static final int imgReportError=0x7f0b0179;
        public static final int imgSoftVer=0x7f0b0173;
        public static final int imgSync=0x7f0b0152;
        public static final int imgSyncAlert=0x7f0b0154;
        public static final int imgTechSupport=0x7f0b016d;
        public static final int imgTerms=0x7f0b016a;
        public static final int imgThumb1=0x7f0b0121;
        public static final int imgTrouble=0x7f0b004c;
        public static final int imgUp=0x7f0b0081;
        public static final int imgVehicle=0x7f0b00c4;
        public static final int img_anim_connecting_center=0x7f0b0072;
        public static final int imgbtnExpand=0x7f0b0050;
        public static final int in=0x7f0b00d2;
        public static final int ivAcRef=0x7f0b00b1;
        public static final int ivCatalyst=0x7f0b00a9;
        public static final int ivChkEngineLight=0x7f0b009a;
        public static final int ivCompComponent=0x7f0b00a5;
        public static final int ivConfirmTroubleCode=0x7f0b009c;
        public static final int ivEgr=0x7f0b00a7;
        public static final int ivEvop=0x7f0b00ad;
        public static final int ivFuel=0x7f0b00a3;
        public static final int ivHeatedCatalyst=0x7f0b00ab;
        public static final int ivMisFire=0x7f0b00a1;
        public static final int ivOxySensor=0x7f0b00b3;
        public static final int ivOxySensorHeater=0x7f0b00b5;
        public static final int ivPendingTroubleCode=0x7f0b009e;
        public static final int ivSecAir=0x7f0b00af;
        public static final int layout100Miles=0x7f0b019b;
        public static final int layout10Miles=0x7f0b0195;
        public static final int layout20Miles=0x7f0b0197;
        public static final int layout50Miles=0x7f0b0199;
        public static final int layout5Miles=0x7f0b0193;
        public static final int layoutAddress=0x7f0b0180;
        public static final int layoutBT=0x7f0b007e;
        public static final int layoutBtn=0x7f0b0058;
        public static final int layoutButtons=0x7f0b017a;
        public static final int layoutCauseOptions=0x7f0b004e;
        public static final int layoutCheckbox=0x7f0b01ab;
        public static final int layoutChk=0x7f0b00ee;
        public static final int layoutCity=0x7f0b0185;
        public static final int layoutCollapsed1=0x7f0b0120;
        public static final int layoutConnection=0x7f0b0070;
        public static final int layoutContent=0x7f0b0057;
        public static final int layoutCoolent=0x7f0b008d;
        public static final int layoutDeviceStatus=0x7f0b0039;
        public static final int layoutExpanded1=0x7f0b011f;
        public static final int layoutGauge1=0x7f0b0131;
        public static final int layoutGauge10=0x7f0b0140;
        public static final int layoutGauge11=0x7f0b0141;
        public static final int layoutGauge12=0x7f0b0142;
        public static final int layoutGauge13=0x7f0b0136;
        public static final int layoutGauge14=0x7f0b0138;
        public static final int layoutGauge15=0x7f0b0139;
        public static final int layoutGauge16=0x7f0b013a;
        public static final int layoutGauge2=0x7f0b0132;
        public static final int layoutGauge3=0x7f0b0134;
        public static final int layoutGauge4=0x7f0b0135;
        public static final int layoutGauge5=0x7f0b0143;
        public static final int layoutGauge6=0x7f0b0147;
        public static final int layoutGauge7=0x7f0b0148;
        public static final int layoutGauge8=0x7f0b0149;
        public static final int layoutGauge9=0x7f0b013f;
        public static final int layoutGeneralTab=0x7f0b0157;
        public static final int layoutHeader=0x7f0b0038;
        public static final int layoutIndicator=0x7f0b014a;
        public static final int layoutInfo=0x7f0b0189;
        public static final int layoutIntake=0x7f0b00c8;
        public static final int layoutLogo=0x7f0b00f7;
        public static final int layoutNetwork=0x7f0b00f9;
        public static final int layoutNote=0x7f0b00f4;
        public static final int layoutPageIndicator=0x7f0b00ed;
        public static final int layoutPrivacy=0x7f0b0118;
        public static final int layoutRPM=0x7f0b012c;
        public static final int layoutRadius=0x7f0b0192;
        public static final int layoutState=0x7f0b0187;
        public static final int layoutStoreNo=0x7f0b0183;
        public static final int layoutTopBtn=0x7f0b003d;
        public static final int layoutVehicleDetails1=0x7f0b011e;
        public static final int layoutVehicleList=0x7f0b00dd;
        public static final int lblAirBags=0x7f0b010c;
        public static final int lblBulletinDate=0x7f0b01a2;
        public static final int lblCheckFor=0x7f0b004f;
        public static final int lblDate=0x7f0b0100;
        public static final int lblDateOwners=0x7f0b0107;
        public static final int lblDefectDesc=0x7f0b0109;
        public static final int lblDefine=0x7f0b0051;
        public static final int lblDetails=0x7f0b0053;
        public static final int lblEmail=0x7f0b00fe;
        public static final int lblFrameNo=0x7f0b00b7;
        public static final int lblMake=0x7f0b018c;
        public static final int lblMakeModelYear=0x7f0b0044;
        public static final int lblManufDate=0x7f0b0103;
        public static final int lblModel=0x7f0b018e;
        public static final int lblNhtsa=0x7f0b01a6;
        public static final int lblNoOfVehicles=0x7f0b0105;
        public static final int lblRecallNumber=0x7f0b0101;
        public static final int lblSummary=0x7f0b01a4;
        public static final int lblYear=0x7f0b018d;
        public static final int lblfName=0x7f0b00fa;
        public static final int lbllName=0x7f0b00fc;
        public static final int light=0x7f0b0015;
        public static final int listBank=0x7f0b0151;
        public static final int listMenu=0x7f0b00d3;
        public static final int listView=0x7f0b0156;
        public static final int ll1=0x7f0b00cf;
        public static final int llOxyGenSesorHeader=0x7f0b0034;
        public static final int llTab=0x7f0b0046;
        public static final int llTop=0x7f0b0043;
        public static final int llTroubleCodes=0x7f0b004a;
        public static final int llTsbRecall=0x7f0b0111;
        public static final int ll_btSettings=0x7f0b0061;
        public static final int ll_button=0x7f0b0064;
        public static final int ll_gauge5=0x7f0b0144;
        public static final int ll_gaugeDistanceRunMil=0x7f0b0088;
        public static final int ll_gaugeFreeze=0x7f0b0137;
        public static final int ll_gaugeReset=0x7f0b013b;
        public static final int ll_gaugeTimeRunEngine=0x7f0b013c;
        public static final int ll_gaugeTimeRunMil=0x7f0b013d;
        public static final int ll_new_devices=0x7f0b00e4;
        public static final int ll_o2=0x7f0b00e7;
        public static final int ll_paired_devices=0x7f0b00e5;
        public static final int ll_speed=0x7f0b00cd;
        public static final int logo_only=0x7f0b0026;
        public static final int lvVehicles=0x7f0b0150;
        public static final int mafmeter=0x7f0b00cc;
        public static final int map=0x7f0b018f;
        public static final int match_parent=0x7f0b001e;
        public static final int monochrome=0x7f0b002f;
        public static final int new_devices=0x7f0b006d;
        public static final int none=0x7f0b0003;
        public static final int normal=0x7f0b000d;
        public static final int o2aMeter=0x7f0b00e9;
        public static final int o2bMeter=0x7f0b00ea;
        public static final int onDown=0x7f0b0007;
        public static final int onLongPress=0x7f0b0008;
        public static final int onMove=0x7f0b0009;
        public static final int paired_devices=0x7f0b006b;
        public static final int production=0x7f0b0018;
        public static final int realtabcontent=0x7f0b0031;
        public static final int rlHardVer=0x7f0b0174;
        public static final int rlHelpSuggestion=0x7f0b00e1;
        public static final int rlImage=0x7f0b004b;
        public static final int rlLogout=0x7f0b016e;
        public static final int rlProfile=0x7f0b0162;
        public static final int rlRegistration=0x7f0b0165;
        public static final int rlReportError=0x7f0b0177;
        public static final int rlSoftVer=0x7f0b0171;
        public static final int rlSpeedUnit=0x7f0b015a;
        public static final int rlTechSupport=0x7f0b016b;
        public static final int rlTempUnit=0x7f0b015e;
        public static final int rlTermsConditions=0x7f0b0168;
        public static final int rootPopup=0x7f0b0055;
        public static final int rpmMeter=0x7f0b012a;
        public static final int sandbox=0x7f0b0019;
        public static final int satellite=0x7f0b000e;
        public static final int scan=0x7f0b01c5;
        public static final int scrVehicleList=0x7f0b00dc;
        public static final int scrollView1=0x7f0b0159;
        public static final int selectionDetails=0x7f0b001d;
        public static final int slide=0x7f0b0004;
        public static final int speedometer=0x7f0b012e;
        public static final int spinnerText=0x7f0b0129;
        public static final int spnEngineCode=0x7f0b01c1;
        public static final int spnEngineSize=0x7f0b01bb;
        public static final int spnMake=0x7f0b01b7;
        public static final int spnModel=0x7f0b01b9;
        public static final int spnPowertrain=0x7f0b01c3;
        public static final int spnVehicleTransmission=0x7f0b01bf;
        public static final int spnVehicleTrim=0x7f0b01bd;
        public static final int spnyear=0x7f0b01b5;
        public static final int standard=0x7f0b0011;
        public static final int strict_sandbox=0x7f0b001a;
        public static final int svScroll=0x7f0b0096;
        public static final int tab_icon=0x7f0b019d;
        public static final int tableRow1=0x7f0b00ec;
        public static final int terrain=0x7f0b000f;
        public static final int test=0x7f0b001b;
        public static final int text=0x7f0b0056;
        public static final int text2=0x7f0b014d;
        public static final int textView2=0x7f0b00bf;
        public static final int text_bank_sensor=0x7f0b00e6;
        public static final int text_fuel=0x7f0b00cb;
        public static final int text_fuelEcon=0x7f0b005f;
        public static final int text_o2b=0x7f0b00eb;
        public static final int text_speed=0x7f0b0060;
        public static final int text_temp=0x7f0b01a0;
        public static final int text_vin=0x7f0b005e;
        public static final int tglButton=0x7f0b0125;
        public static final int thermometer=0x7f0b019f;
        public static final int throttle_pos_meter=0x7f0b0145;
        public static final int title=0x7f0b005a;
        public static final int title_new_devices=0x7f0b006c;
        public static final int title_paired_devices=0x7f0b006a;
        public static final int title_right_text=0x7f0b005c;
        public static final int titlebar=0x7f0b005d;
        public static final int toggleMeasure=0x7f0b0158;
        public static final int tr1=0x7f0b0130;
        public static final int tr2=0x7f0b0133;
        public static final int tvAcRef=0x7f0b00b2;
        public static final int tvCatalyst=0x7f0b00aa;
        public static final int tvCompConponent=0x7f0b00a6;
        public static final int tvConfirmTroubleCode=0x7f0b009d;
        public static final int tvEgr=0x7f0b00a8;
        public static final int tvEngineLight=0x7f0b009b;
        public static final int tvEvop=0x7f0b00ae;
        public static final int tvFuel=0x7f0b00a4;
        public static final int tvHeatedCatalyst=0x7f0b00ac;
        public static final int tvMisFire=0x7f0b00a2;
        public static final int tvOxySensor=0x7f0b00b4;
        public static final int tvOxySensorHeater=0x7f0b00b6;
        public static final int tvPendingTroubleCode=0x7f0b009f;
        public static final int tvSecAir=0x7f0b00b0;
        public static final int txt=0x7f0b00bb;
        public static final int txt1=0x7f0b00bc;
        public static final int txt100Miles=0x7f0b019c;
        public static final int txt10Miles=0x7f0b0196;
        public static final int txt20Miles=0x7f0b0198;
        public static final int txt50Miles=0x7f0b019a;
        public static final int txt5Miles=0x7f0b0194;
        public static final int txtAddress=0x7f0b0181;
        public static final int txtAddressValue=0x7f0b0182;
        public static final int txtApp=0x7f0b00a0;
        public static final int txtApp1=0x7f0b0098;
        public static final int txtAppSmall=0x7f0b00c6;
        public static final int txtArrange=0x7f0b0153;
        public static final int txtAsteric=0x7f0b0032;
        public static final int txtBank=0x7f0b0126;
        public static final int txtBulletinDate=0x7f0b01a3;
        public static final int txtCarName1=0x7f0b0123;
        public static final int txtCarValue1=0x7f0b0124;
        public static final int txtCelciusCoolant=0x7f0b008f;
        public static final int txtCelciusIntake=0x7f0b00ca;
        public static final int txtCityValue=0x7f0b0186;
        public static final int txtContent=0x7f0b0033;
        public static final int txtCoolantValue=0x7f0b008e;
        public static final int txtDate=0x7f0b00d9;
        public static final int txtDateOwners=0x7f0b0108;
        public static final int txtDateUpdated=0x7f0b0155;
        public static final int txtDefectDesc=0x7f0b010b;
        public static final int txtDefine=0x7f0b0052;
        public static final int txtDetails=0x7f0b0054;
        public static final int txtDeviceStatus=0x7f0b003b;
        public static final int txtDistanceMil=0x7f0b0089;
        public static final int txtEmail=0x7f0b00ff;
        public static final int txtEngineCode=0x7f0b01c0;
        public static final int txtEngineSize=0x7f0b01ba;
        public static final int txtGauge5=0x7f0b0146;
        public static final int txtHardVer=0x7f0b0175;
        public static final int txtHardwareVersion=0x7f0b00c0;
        public static final int txtHeder=0x7f0b0092;
        public static final int txtHelp=0x7f0b0097;
        public static final int txtHighestCoolant=0x7f0b0090;
        public static final int txtIntakeValue=0x7f0b00c9;
        public static final int txtLogout=0x7f0b016f;
        public static final int txtLowestCoolant=0x7f0b0091;
        public static final int txtMake=0x7f0b01b6;
        public static final int txtMakeYearModel=0x7f0b00d8;
        public static final int txtManufDate=0x7f0b0104;
        public static final int txtMenuDesc=0x7f0b011d;
        public static final int txtMenuName=0x7f0b011c;
        public static final int txtModel=0x7f0b01b8;
        public static final int txtName=0x7f0b0112;
        public static final int txtNhtsaValue=0x7f0b01a7;
        public static final int txtNoOfVehicles=0x7f0b0106;
        public static final int txtNotFound=0x7f0b00ba;
        public static final int txtNote=0x7f0b00f5;
        public static final int txtOr=0x7f0b01b3;
        public static final int txtOxyGenSesorHeader=0x7f0b0035;
        public static final int txtPairFirst=0x7f0b0074;
        public static final int txtPairFive=0x7f0b007c;
        public static final int txtPairFour=0x7f0b007a;
        public static final int txtPairInstructionFirst=0x7f0b0075;
        public static final int txtPairInstructionFive=0x7f0b007d;
        public static final int txtPairInstructionFour=0x7f0b007b;
        public static final int txtPairInstructionSecond=0x7f0b0077;
        public static final int txtPairInstructionThird=0x7f0b0079;
        public static final int txtPairSecond=0x7f0b0076;
        public static final int txtPairThird=0x7f0b0078;
        public static final int txtPowerTrainQualifier=0x7f0b01c2;
        public static final int txtPrivacyHeader=0x7f0b00f1;
        public static final int txtPrivacyStatement=0x7f0b0119;
        public static final int txtProfile=0x7f0b0163;
        public static final int txtRecallNumber=0x7f0b0102;
        public static final int txtRegistration=0x7f0b0166;
        public static final int txtReportError=0x7f0b0178;
        public static final int txtSensor=0x7f0b0127;
        public static final int txtSmogResult=0x7f0b0094;
        public static final int txtSoftVer=0x7f0b0172;
        public static final int txtSoftwareVersion=0x7f0b017e;
        public static final int txtSpeedUnit=0x7f0b015b;
        public static final int txtSpeedUnit1=0x7f0b015f;
        public static final int txtStateValue=0x7f0b0188;
        public static final int txtStoreNoValue=0x7f0b0184;
        public static final int txtSummary=0x7f0b01a5;
        public static final int txtTabName=0x7f0b019e;
        public static final int txtTechSupport=0x7f0b016c;
        public static final int txtTermsCond=0x7f0b00f6;
        public static final int txtTermsConditions=0x7f0b0169;
        public static final int txtTimeEngineRun=0x7f0b012f;
        public static final int txtTimeMil=0x7f0b013e;
        public static final int txtTitle1=0x7f0b01a9;
        public static final int txtTotalCodes=0x7f0b00d4;
        public static final int txtTroubleCode=0x7f0b004d;
        public static final int txtTroubleCodes=0x7f0b00da;
        public static final int txtVIN=0x7f0b01ad;
        public static final int txtVINMessage=0x7f0b01ae;
        public static final int txtVehicleName=0x7f0b00d7;
        public static final int txtVehicleStatus=0x7f0b00db;
        public static final int txtVehicleTransmission=0x7f0b01be;
        public static final int txtVehicleTrim=0x7f0b01bc;
        public static final int txtYear=0x7f0b01b4;
        public static final int txtZipValue=0x7f0b018a;
        public static final int txtfName=0x7f0b00fb;
        public static final int txtlName=0x7f0b00fd;
        public static final int viewPager=0x7f0b014b;
        public static final int webview=0x7f0b00c7;
        public static final int wide=0x7f0b0012;
        public static final int wrap_content=0x7f0b001f;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int app_main_tab_fragment_layout=0x7f030001;
        public static final int bullet_text_layout=0x7f030002;
        public static final int chart_screen_layout=0x7f030003;
        public static final int check_engine_tab_fragment_layout=0x7f030004;
        public static final int chk_engine_explist_expanded_item=0x7f030005;
        public static final int chk_engine_explist_item=0x7f030006;
        public static final int custom_dialog_layout=0x7f030007;
        public static final int custom_dialog_layout_new=0x7f030008;
        public static final int custom_info_contents=0x7f030009;
        public static final int custom_title=0x7f03000a;
        public static final int dashboard=0x7f03000b;
        public static final int device_list=0x7f03000c;
        public static final int device_name=0x7f03000d;
        public static final int device_setup_connecting_layout=0x7f03000e;
        public static final int device_setup_pair_layout=0x7f03000f;
        public static final int distance_mil_gauge_layout=0x7f030010;
        public static final int dslv_fragment_main=0x7f030011;
        public static final int edit_vehicle_dialog_layout=0x7f030012;
        public static final int engine_coolant_gauge_layout=0x7f030013;
        public static final int engineload=0x7f030014;
        public static final int fragment_smog_test=0x7f030015;
        public static final int freeze_frame_explist_expanded_item=0x7f030016;
        public static final int freeze_frame_explist_item=0x7f030017;
        public static final int freeze_frame_fragment_layout=0x7f030018;
        public static final int globalopt_activity=0x7f030019;
        public static final int hardware_fragment_layout=0x7f03001a;
        public static final int hardware_version_settings_fragment_layout=0x7f03001b;
        public static final int header_layout=0x7f03001c;
        public static final int help_dialog_layout=0x7f03001d;
        public static final int info_settings_tab_layout=0x7f03001e;
        public static final int intake_air_temp_gauge_layout=0x7f03001f;
        public static final int intake_air_temp_graph_layout=0x7f030020;
        public static final int layout_help_suggestion=0x7f030021;
        public static final int mafdashboard=0x7f030022;
        public static final int mafviewgraph=0x7f030023;
        public static final int main=0x7f030024;
        public static final int menu_layout=0x7f030025;
        public static final int message=0x7f030026;
        public static final int miles_driven_since_code_gauge_layout=0x7f030027;
        public static final int my_vehicle_expanded_view=0x7f030028;
        public static final int my_vehicle_layout=0x7f030029;
        public static final int network_notification_layout=0x7f03002a;
        public static final int new_vin_dialog_layout=0x7f03002b;
        public static final int newdashboard=0x7f03002c;
        public static final int newdevice_list=0x7f03002d;
        public static final int o2_dashboard=0x7f03002e;
        public static final int oxygensensorgraph=0x7f03002f;
        public static final int page_indicator=0x7f030030;
        public static final int privacy_layout=0x7f030031;
        public static final int privacy_layout_new=0x7f030032;
        public static final int privacy_settings_fragment_layout=0x7f030033;
        public static final int profile_layout=0x7f030034;
        public static final int recall_explist_expanded_item=0x7f030035;
        public static final int recall_explist_item=0x7f030036;
        public static final int recall_fragment_layout=0x7f030037;
        public static final int recall_tab_fragment_layout=0x7f030038;
        public static final int register_layout=0x7f030039;
        public static final int row_app_item_list=0x7f03003a;
        public static final int row_my_vehicle=0x7f03003b;
        public static final int row_settings_bank_oxy_list_item=0x7f03003c;
        public static final int row_settings_list_item=0x7f03003d;
        public static final int row_spinner=0x7f03003e;
        public static final int rpm_dashboard=0x7f03003f;
        public static final int rpm_gauge_layout=0x7f030040;
        public static final int rpm_reading_gauge_layout=0x7f030041;
        public static final int run_time_since_eng_start_gauge_layout=0x7f030042;
        public static final int scan_page_five_fragment_layout=0x7f030043;
        public static final int scan_page_four_fragment_layout=0x7f030044;
        public static final int scan_page_one_fragment_layout=0x7f030045;
        public static final int scan_page_six_fragment_layout=0x7f030046;
        public static final int scan_page_three_fragment_layout=0x7f030047;
        public static final int scan_page_two_fragment_layout=0x7f030048;
        public static final int scan_sub_page_fragment=0x7f030049;
        public static final int scan_tab_fragment_layout=0x7f03004a;
        public static final int select_vehicle_row=0x7f03004b;
        public static final int select_vin_dialog_layout=0x7f03004c;
        public static final int settings_bank_oxy_fragment_layout=0x7f03004d;
        public static final int settings_dashboard_sub_tab_layout=0x7f03004e;
        public static final int settings_general_tab_layout=0x7f03004f;
        public static final int settings_tab_fragment_layout=0x7f030050;
        public static final int skip_dialog_layout=0x7f030051;
        public static final int software_fragment_layout=0x7f030052;
        public static final int software_version_settings_fragment_layout=0x7f030053;
        public static final int speed_gauge_layout=0x7f030054;
        public static final int speeddashboard=0x7f030055;
        public static final int splash_layout=0x7f030056;
        public static final int store_location_dialog_layout=0x7f030057;
        public static final int store_locator_tab_fragment_layout=0x7f030058;
        public static final int tabs_icon=0x7f030059;
        public static final int techsupport_fragment_layout=0x7f03005a;
        public static final int tempraturedashboard=0x7f03005b;
        public static final int throttle_gauge_layout=0x7f03005c;
        public static final int throttle_graph_layout=0x7f03005d;
        public static final int time_run_mil_gauge_layout=0x7f03005e;
        public static final int trouble_codes_fragment_layout=0x7f03005f;
        public static final int tsb_explist_expanded_item=0x7f030060;
        public static final int tsb_explist_item=0x7f030061;
        public static final int tsb_fragment_layout=0x7f030062;
        public static final int vehicle_identification_layout=0x7f030063;
        public static final int vehicle_scan_dashboard_layout=0x7f030064;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
        public static final int option_menu=0x7f0d0001;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f050000;
    }
    public static final class string {
        public static final int _2014_innovatics_inc_=0x7f060023;
        public static final int accept=0x7f060024;
        public static final int action_settings=0x7f060025;
        public static final int all_rights_reserved_=0x7f060026;
        public static final int app_name=0x7f060027;
        public static final int app_registration=0x7f060028;
        public static final int arrange_the_dashboard_display_list=0x7f060029;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f06002a;
        public static final int auth_google_play_services_client_google_display_name=0x7f06002b;
        public static final int both_pre_convertor_post=0x7f06002c;
        public static final int bt_not_enabled_leaving=0x7f06002d;
        public static final int btn_cancel=0x7f06002e;
        public static final int btn_no=0x7f06002f;
        public static final int btn_ok=0x7f060030;
        public static final int btn_yes=0x7f060031;
        public static final int button_scan=0x7f060032;
        public static final int by_clicking_get_started_i_agree_to_the_terms_conditions_privacy_statement_=0x7f060033;
        public static final int cast_notification_connected_message=0x7f060034;
        public static final int cast_notification_connecting_message=0x7f060035;
        public static final int cast_notification_disconnect=0x7f060036;
        public static final int check_engine=0x7f060037;
        public static final int checkfor=0x7f060038;
        public static final int chevrolet=0x7f060039;
        public static final int code_description_generic_mode=0x7f06003a;
        public static final int common_android_wear_notification_needs_update_text=0x7f060000;
        public static final int common_android_wear_update_text=0x7f060001;
        public static final int common_android_wear_update_title=0x7f060002;
        public static final int common_google_play_services_api_unavailable_text=0x7f060003;
        public static final int common_google_play_services_enable_button=0x7f060004;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060006;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f060007;
        public static final int common_google_play_services_install_button=0x7f060008;
        public static final int common_google_play_services_install_text_phone=0x7f060009;
        public static final int common_google_play_services_install_text_tablet=0x7f06000a;
        public static final int common_google_play_services_install_title=0x7f06000b;
        public static final int common_google_play_services_invalid_account_text=0x7f06000c;
        public static final int common_google_play_services_invalid_account_title=0x7f06000d;
        public static final int common_google_play_services_needs_enabling_title=0x7f06000e;
        public static final int common_google_play_services_network_error_text=0x7f06000f;
        public static final int common_google_play_services_network_error_title=0x7f060010;
        public static final int common_google_play_services_notification_needs_update_title=0x7f060011;
        public static final int common_google_play_services_notification_ticker=0x7f060012;
        public static final int common_google_play_services_sign_in_failed_text=0x7f060013;
        public static final int common_google_play_services_sign_in_failed_title=0x7f060014;
        public static final int common_google_play_services_unknown_issue=0x7f060015;
        public static final int common_google_play_services_unsupported_text=0x7f060016;
        public static final int common_google_play_services_unsupported_title=0x7f060017;
        public static final int common_google_play_services_update_button=0x7f060018;
        public static final int common_google_play_services_update_text=0x7f060019;
        public static final int common_google_play_services_update_title=0x7f06001a;
        public static final int common_google_play_services_updating_text=0x7f06001b;
        public static final int common_google_play_services_updating_title=0x7f06001c;
        public static final int common_open_on_phone=0x7f06001d;
        public static final int common_signin_button_text=0x7f06001e;
        public static final int common_signin_button_text_long=0x7f06001f;
        public static final int connect=0x7f06003b;
        public static final int connect_your_vehicle_details_and_engine_information_toyour_jalretra_app_by_clicking_=0x7f06003c;
        public static final int contact_us=0x7f06003d;
        public static final int coolant_temperature_cts=0x7f06003e;
        public static final int create_calendar_message=0x7f06003f;
        public static final int create_calendar_title=0x7f060040;
        public static final int dashboard=0x7f060041;
        public static final int data_not_found_in_database=0x7f060042;
        public static final int decline=0x7f060043;
        public static final int define=0x7f060044;
        public static final int details=0x7f060045;
        public static final int device_connected=0x7f060046;
        public static final int device_connecting=0x7f060047;
        public static final int device_disconnected=0x7f060048;
        public static final int device_setup=0x7f060049;
        public static final int discoverable=0x7f06004a;
        public static final int dongle_connected_msg=0x7f06004b;
        public static final int dongle_disconnected_msg=0x7f06004c;
        public static final int edit_btn=0x7f06004d;
        public static final int engine_rpm=0x7f06004e;
        public static final int enter_your_car_s_vin=0x7f06004f;
        public static final int export_n_trouble_codes=0x7f060050;
        public static final int fail=0x7f060051;
        public static final int freeze_frame=0x7f060052;
        public static final int general=0x7f060053;
        public static final int generic_mode=0x7f060054;
        public static final int get_started_with_jalretra=0x7f060055;
        public static final int global_opt_freeze_frame=0x7f060056;
        public static final int jalretra_device_disconnected_from_obdii_port_=0x7f060057;
        public static final int hardware_ver=0x7f060058;
        public static final int hello_blank_fragment=0x7f060059;
        public static final int hello_world=0x7f06005a;
        public static final int help=0x7f06005b;
        public static final int i_have_read_agree_to_the=0x7f06005c;
        public static final int i_have_read_amp_understand_the_jalretra_terms_and_conditions_=0x7f06005d;
        public static final int ic_tab_content_description=0x7f06005e;
        public static final int info=0x7f06005f;
        public static final int insert_gotechtm_device_into_the_vehicle_s_obdii_port=0x7f060060;
        public static final int intake=0x7f060061;
        public static final int intake_air_temperature_iat=0x7f060062;
        public static final int internet_connectivity_required_for_this_functionality_=0x7f060063;
        public static final int logout=0x7f060064;
        public static final int make=0x7f060065;
        public static final int make_sure_on_screen_info_matches_vehicle_specifics_=0x7f060066;
        public static final int manual_override=0x7f060067;
        public static final int menu_title=0x7f060068;
        public static final int miles_driven_since_code=0x7f060069;
        public static final int model=0x7f06006a;
        public static final int monitor_engine_data=0x7f06006b;
        public static final int my_vehicles=0x7f06006c;
        public static final int need_help_while_using_this_application_ngo_to_icon_in_upper_right_hand_corner_of_application_screens_for_details=0x7f06006d;
        public static final int new_dongle_car_found=0x7f06006e;
        public static final int new_obd_dongle_found=0x7f06006f;
        public static final int no_vin_information_available_see_the_help_section_for_assistance_=0x7f060070;
        public static final int none_found=0x7f060071;
        public static final int none_paired=0x7f060072;
        public static final int not_avaiable=0x7f060073;
        public static final int not_connected=0x7f060074;
        public static final int note_one_screen_can_have_max_4_dashboards=0x7f060075;
        public static final int notice_regarding_pdf_functionality_=0x7f060076;
        public static final int pass=0x7f060077;
        public static final int pending_title=0x7f060078;
        public static final int permanent_title=0x7f060079;
        public static final int please_find_vin_sticker_on_your_car_and_capture_bar_code_image_vin_will_capture_press_ok_to_continue=0x7f06007a;
        public static final int pre_bank_oxygen_sensor_voltage=0x7f06007b;
        public static final int press_pair_button_on_jalretra_device=0x7f06007c;
        public static final int press_the_pair_button_on_the_gotechtm_device=0x7f06007d;
        public static final int press_the_pair_to_connect_button_below=0x7f06007e;
        public static final int press_use_the_ed_connectivity_button_icon_here_in_top_right_of_screen_=0x7f06007f;
        public static final int privacy_policy_text=0x7f060080;
        public static final int profile=0x7f060081;
        public static final int profile_date=0x7f060082;
        public static final int profile_email=0x7f060083;
        public static final int profile_fname=0x7f060084;
        public static final int profile_lname=0x7f060085;
        public static final int radius=0x7f060086;
        public static final int recall=0x7f060087;
        public static final int redistribution_and_use_in_source_and_binary_forms_with_or_without_modification_are_permitted_provided_that_the_following_conditions_are_met_=0x7f060088;
        public static final int redistributions_in_binary_form_must_reproduce_the_above_copyright_notice_this_list_of_conditions_and_the_following_disclaimer_in_the_documentation_and_or_other_materials_provided_with_the_distribution_=0x7f060089;
        public static final int redistributions_of_source_code_must_retain_the_above_copyright_notice_this_list_of_conditions_and_the_following_disclaimer_=0x7f06008a;
        public static final int registration=0x7f06008b;
        public static final int remove=0x7f06008c;
        public static final int report_error=0x7f06008d;
        public static final int reset=0x7f06008e;
        public static final int retry=0x7f06008f;
        public static final int run_time_since_engine_start=0x7f060090;
        public static final int save_btn=0x7f060091;
        public static final int scanning=0x7f060092;
        public static final int select_device=0x7f060093;
        public static final int select_your_car_from_the_list_if_it_s_not_in_list_then_press_new_vehicle=0x7f060094;
        public static final int select_your_car_s_vin=0x7f060095;
        public static final int send=0x7f060096;
        public static final int set_ignition_to_the_on_run_position_=0x7f060097;
        public static final int settings=0x7f060098;
        public static final int skip_jalretra_app_registration=0x7f060099;
        public static final int smog_test=0x7f06009a;
        public static final int smogtest=0x7f06009b;
        public static final int software_ver=0x7f06009c;
        public static final int store_locator=0x7f06009d;
        public static final int store_picture_message=0x7f06009e;
        public static final int store_picture_title=0x7f06009f;
        public static final int stored_title=0x7f0600a0;
        public static final int tap_this_if_you_need_any_help_while_using_application_=0x7f0600a1;
        public static final int tech_support=0x7f0600a2;
        public static final int terms_conditions=0x7f0600a3;
        public static final int terms_conditions_privacy_statement=0x7f0600a4;
        public static final int terms_conditions_privacy_statement_desc=0x7f0600a5;
        public static final int terms_conditions_privacy_statement_title=0x7f0600a6;
        public static final int terms_conditions_privacy_statement_under_line=0x7f0600a7;
        public static final int terms_conditions_title=0x7f0600a8;
        public static final int this_software_is_provided_by_the_copyright_holders_and_contributors_=0x7f0600a9;
        public static final int throttle_pos=0x7f0600aa;
        public static final int throttle_xpos_inc=0x7f060021;
        public static final int throttle_ypos_inc=0x7f060022;
        public static final int time_run_with_mil=0x7f0600ab;
        public static final int title_connect_with_jalretra=0x7f0600ac;
        public static final int title_connected_to=0x7f0600ad;
        public static final int title_connecting=0x7f0600ae;
        public static final int title_not_connected=0x7f0600af;
        public static final int title_other_devices=0x7f0600b0;
        public static final int title_paired_devices=0x7f0600b1;
        public static final int title_pairing_failed=0x7f0600b2;
        public static final int trouble_code_data_conflict_details=0x7f0600b3;
        public static final int tsb=0x7f0600b4;
        public static final int tsb_recall=0x7f0600b5;
        public static final int tsb_recall_not_found=0x7f0600b6;
        public static final int turn_vehicle_key_to_on_position_=0x7f0600b7;
        public static final int type=0x7f0600b8;
        public static final int vehicle_identification=0x7f0600b9;
        public static final int vehicle_is_not_recently_connected=0x7f0600ba;
        public static final int vehicle_lable=0x7f0600bb;
        public static final int vehicle_scan_dashboards=0x7f0600bc;
        public static final int vehicle_speed=0x7f0600bd;
        public static final int verify_bluetooth_is_enabled_on_your_smart_phone_tablet=0x7f0600be;
        public static final int verify_device_is_plugged_in_and_lights_are_on_=0x7f0600bf;
        public static final int viewOFObject=0x7f0600c0;
        public static final int wallet_buy_button_place_holder=0x7f060020;
        public static final int year=0x7f0600c1;
        public static final int you_are_about_to_clear_all_trouble_code_history_from_your_car_do_you_want_to_continue_=0x7f0600c2;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Theme_Dialog=0x7f080003;
        public static final int Theme_IAPTheme=0x7f080002;
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f080004;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f080005;
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f080006;
        public static final int WalletFragmentDefaultStyle=0x7f080007;
        public static final int smog_imageview=0x7f080008;
        public static final int smog_label=0x7f080009;
        public static final int smog_linear=0x7f08000a;
        public static final int smog_pass_fail=0x7f08000b;
    }
}
