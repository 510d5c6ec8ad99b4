/*
 * Hosts a single WebView that shows bundled HTML pages and connects them to native features. Page
 * JavaScript calls the JsBridge methods, which hop to the UI thread to start background music,
 * navigate, check camera permission or open a content pack. Opening a pack runs checkInstallAsset,
 * which either navigates to an installed pack's index page or falls back to promptAssetDownload;
 * assetPackListener then tracks the download until completion repeats the same navigation.
 * onCreate also loads remote config defaults from XML, then fetches and activates remote values
 * and may show an update prompt, while onNewIntent and onResume route launch extras and deep
 * links. Shared state lives in public fields, and the static instance serves as the Context for
 * dialogs.
 */
package com.draratia.zamizemi;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.karumi.dexter.Dexter;

import base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import assetpack.AssetPack;
import assetpack.AssetPackLock;
import assetpack.AssetPackManager;
import assetpack.AssetPackRegistry;
import assetpack.StateListener;

import configtasks.FetchTask;
import configtasks.Handlers;

import config.RemoteConfig;
import config.RemoteConfigService;
import config.RemoteConfigSettings;

import configcache.ConfigContainer;

import deeplinks.DynamicLinks;

import components.ComponentRegistry;

import app.ui.CameraPermissionListener;
import app.ui.DeepLinkHandler;
import app.ui.ForceUpdateListener;
import app.ui.LoadingDialog;
import app.ui.ToastState;
import app.ui.UpdateConfirmListener;

public class MainActivity extends BaseActivity {

    // 활동을 수행할 Activity 를 지정합니다.
    public static MainActivity instance;

    // 웹뷰
    public WebView webView = null;

    // 2초 Timer 관련
    public ToastState exitHandler = null;

    //
    public FrameLayout splashLayout = null;

    // 원격 설정
    public RemoteConfig remoteConfig = null;
    /**
     * Passed to the settings builder in onCreate before the first fetch; changing it later does
     * not affect the settings already built.
     */
    public long fetchInterval = 3600L;

    // 고급 에셋팩 Manager
    public AssetPackManager assetPackManager = null;
    /**
     * Cached location of each installed pack, refreshed by checkInstallAsset and by the COMPLETED
     * branch of assetPackListener; stays null until a lookup finds the pack.
     */
    public String oldAssetPath = null;
    public String babyAssetPath = null;
    public String kidsAssetPath = null;
    /**
     * Progress dialog created once in onCreate; assetPackListener shows it on PENDING, updates its
     * text while DOWNLOADING and dismisses it on COMPLETED, FAILED or CANCELED.
     */
    public LoadingDialog downloadDialog = null;
    /**
     * Kept so promptAssetDownload can skip building a second download prompt while one is still on
     * screen.
     */
    public AlertDialog installDialog = null;

    // bgm
    public MediaPlayer bgmPlayer = null;
    /**
     * Number of the raw bgm resource to load, kept in the range 1 to 3 by bgmCallback.
     */
    public int bgmTrack = 1;
    /**
     * Set once the page first starts music through bgm_start; onBackPressed resumes playback after
     * back navigation only when this is true.
     */
    public boolean bgmStarted = false;

    // 곡이 끝나면 다음 곡(1 ~ 3)을 이어서 재생
    public MediaPlayer.OnCompletionListener bgmCallback = new MediaPlayer.OnCompletionListener( ) {
        @Override
        public void onCompletion( MediaPlayer player ) {
            // The pre-increment wraps after the third track: when track 3 ends, bgmTrack becomes 4
            // and is reset to 1, so playback loops 1, 2, 3, 1.
            if( ++bgmTrack > 3 ) {
                bgmTrack = 1;
            }
            try {
                // reset returns the player to its idle state, which MediaPlayer requires before a
                // new data source can be set on the same instance.
                player.reset( );
                player.setDataSource( instance, Uri.parse( "android.resource://com.draratia.zamizemi/raw/bgm" + bgmTrack ) );
                // prepare blocks until the track is ready; on an IOException the chain stops here
                // and no next track plays.
                player.prepare( );
                player.start( );
            }
            catch( IOException e ) {
                e.printStackTrace( );
            }
        }
    };

    // 다운로드 관련
    public boolean wifiPromptShown = false;

    // log tag
    public String logTag = "zamizemi.MainActivity";

    // Activity 가 처음 생성되었을 때
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        setContentView( R.layout.activity_main );
        Log.d( logTag, "onCreate" );

        // 활동을 수행할 Activity 를 지정합니다.
        instance = MainActivity.this;

        //
        splashLayout = (FrameLayout) findViewById( R.id.splash_layout );
        // The Handler is created on the main thread here, so after 2000 ms the splash overlay is
        // hidden on that thread whether or not the page has finished loading.
        new Handler( ).postDelayed( new Runnable( ) {
            @Override
            public void run( ) {
                splashLayout.setVisibility( View.GONE );
            }
        }, 2000 );

        // NFC Adapter
        NfcAdapter.getDefaultAdapter( instance );

        // 메인 웹뷰
        webView = (WebView) findViewById( R.id.main_webview );

        // 뒤로 버튼이 눌렸을 때 새로운 핸들러를 생성하는데 사용됩니다.
        exitHandler = new ToastState( MainActivity.this );

        // 웹뷰 설정
        WebSettings webSettings = webView.getSettings( );
        webSettings.setJavaScriptEnabled( true );                           // 자바스크립트 사용
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        // With multiple windows enabled, window.open and target=_blank requests go to
        // ChromeClient.onCreateWindow instead of replacing the current page.
        webSettings.setSupportMultipleWindows( true );
        webSettings.setSupportZoom( false );
        webSettings.setBuiltInZoomControls( false );
        webSettings.setUseWideViewPort( true );
        webSettings.setLoadWithOverviewMode( true );
        webSettings.setDomStorageEnabled( true );                           //  Local Storage 사용
        webSettings.setDatabaseEnabled( true );                             //  DB Storage 사용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setAppCachePath( getCacheDir( ).getPath( ) );       //  앱 Cache 위치 지정
            webSettings.setAppCacheEnabled( true );                         //  앱 Cache 모드 사용
        }

        webSettings.setLoadWithOverviewMode( true );
        webSettings.setSaveFormData( true );
        webSettings.setAllowFileAccess( true );
        webSettings.setAllowContentAccess( true );
        webSettings.setAllowFileAccessFromFileURLs( true );
        webSettings.setAllowUniversalAccessFromFileURLs( true );
        // WebClient keeps every navigation inside this WebView rather than opening another app.
        webView.setWebViewClient( new WebClient( ) );                       // 응용프로그램이 직접 URL를 요청
        webView.setWebChromeClient( new ChromeClient( ) );                  // 자바스크립트Alert등을 사용자에게 보여줌
        // Exposes JsBridge to page scripts as the global object zamizemi, so a page calls, for
        // example, zamizemi.start_asset(2). Those calls arrive on a WebView background thread,
        // which is why every bridge method posts its work to the UI thread.
        webView.addJavascriptInterface( new JsBridge( ), "zamizemi" );

        // Lets the page's audio and video start without a tap.
        webView.getSettings( ).setMediaPlaybackRequiresUserGesture( false );
        // The bundled start page, which go_home also returns to.
        webView.loadUrl( "file:///android_asset/index.html" );

        // 고급 에셋 패키지 Manager 인스턴스 생성
        Context applicationContext = getApplicationContext( );
        // Holding the AssetPackLock class lock keeps this lookup from overlapping other code that
        // synchronizes on the same lock.
        synchronized( AssetPackLock.class ) {
            assetPackManager = AssetPackRegistry.get( applicationContext ).managerProvider.get( );
        }

        // ANDROID O 채널 필요
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString( R.string.default_notification_channel_id );
            String channelName = getString( R.string.default_notification_channel_name );
            NotificationManager notificationManager = ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE );
            // Creating a channel with an id that already exists does not add a second channel, so
            // this can run on every onCreate.
            notificationManager.createNotificationChannel( new NotificationChannel( channelId, channelName, NotificationManager.IMPORTANCE_HIGH ) );
        }

        // REMOTE CONFIG 설정
        remoteConfig = ComponentRegistry.getInstance( ).get( RemoteConfigService.class ).get( "firebase" );
        // The settings are built before the fetch is submitted, so the FetchTask receives the
        // configured interval.
        RemoteConfigSettings.Builder configSettingsBuilder = new RemoteConfigSettings.Builder( );
        configSettingsBuilder.setFetchInterval( fetchInterval );
        final RemoteConfigSettings config = new RemoteConfigSettings( configSettingsBuilder );
        // Runs the FetchTask on the remote config's own executor rather than on the UI thread; the
        // returned Task is not kept, so its outcome is not observed here.
        Tasks.call( remoteConfig.executor, new FetchTask( remoteConfig, config, 3 ) );

        // 기본값 XML(key / value 쌍) 읽기
        Context configContext = remoteConfig.context;
        // Collects key/value pairs from res/xml/remote_config_defaults. On a parse error, pairs
        // read before the error stay in the map and are still applied below.
        HashMap<String, String> defaults = new HashMap<>( );
        try {
            Resources resources = configContext.getResources( );
            // With no Resources the map stays empty, and that empty map is still stored as the
            // defaults below.
            if( resources == null ) {
                Log.e( "FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML." );
            }
            else {
                XmlPullParser xml = resources.getXml( R.xml.remote_config_defaults );
                int eventType = xml.getEventType( );
                // tagName holds the element whose text is expected next; it is cleared at every
                // end tag, so whitespace text between elements is ignored.
                String tagName = null;
                String key = null;
                String value = null;
                // Walks every parser event. For <entry><key>a</key><value>b</value></entry>, the
                // TEXT events set key to a and value to b, and the entry end tag stores a=b.
                for( ; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next( ) ) {
                    if( eventType == XmlPullParser.START_TAG ) {
                        tagName = xml.getName( );
                    }
                    else if( eventType == XmlPullParser.END_TAG ) {
                        // Only the end of an entry commits a pair, and key and value are reset
                        // afterward so a value cannot carry into the next entry. A later entry
                        // with the same key overwrites the earlier one in the map.
                        if( xml.getName( ).equals( "entry" ) ) {
                            if( key != null && value != null ) {
                                defaults.put( key, value );
                            }
                            else {
                                // An entry that lacks either element is skipped with a warning
                                // instead of being stored with a null.
                                Log.w( "FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag." );
                            }
                            key = null;
                            value = null;
                        }
                        tagName = null;
                    }
                    else if( eventType == XmlPullParser.TEXT && tagName != null ) {
                        switch( tagName ) {
                            case "key":
                                key = xml.getText( );
                                break;
                            case "value":
                                value = xml.getText( );
                                break;
                            default:
                                Log.w( "FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML." );
                                break;
                        }
                    }
                }
            }
        }
        catch( XmlPullParserException | IOException e ) {
            Log.e( "FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e );
        }

        // 읽은 기본값 적용
        try {
            // The defaults are wrapped with the DEFAULTS_FETCH_TIME marker and empty experiment
            // and personalization data, then written to defaultConfigsCache; the put's result is
            // passed through Handlers.DISCARD_RESULT.
            JSONArray abtExperiments = new JSONArray( );
            JSONObject personalization = new JSONObject( );
            ConfigContainer defaultsContainer = new ConfigContainer( new JSONObject( defaults ), ConfigContainer.DEFAULTS_FETCH_TIME, abtExperiments, personalization );
            remoteConfig.defaultConfigsCache.put( defaultsContainer ).onSuccessTask( Handlers.DISCARD_RESULT );
        }
        catch( JSONException e ) {
            Log.e( "FirebaseRemoteConfig", "The provided defaults map could not be processed.", e );
            Tasks.forResult( null );
        }

        // Registered after the defaults are written. Only a successful fetchAndActivate is
        // checked; on failure nothing is shown.
        remoteConfig.fetchAndActivate( ).addOnCompleteListener( new OnCompleteListener<Boolean>( ) {
            @Override
            public void onComplete( Task<Boolean> task ) {
                if( task.isSuccessful( ) ){
                    // 원격 설정의 최신 버전이 현재 버전(39)보다 높으면 업데이트 안내
                    if( 39L < remoteConfig.getLong( "android_last_version" ) ) {
                        // Reached only when android_last_version exceeds 39: for example, a remote
                        // value of 40 shows this prompt, while 39 or lower does not.
                        AlertDialog.Builder builder = new AlertDialog.Builder( instance );

                        builder.setTitle( "업데이트 안내" );
                        builder.setMessage( "최신 업데이트가 있습니다.\n원활한 사용을 위해 업데이트 하시겠습니까?" );

                        builder.setPositiveButton( "예",
                                new UpdateConfirmListener( MainActivity.this ) );

                        builder.setNegativeButton( "아니요",
                                new ForceUpdateListener( MainActivity.this ) );

                        // Not cancelable, so back or an outside tap cannot close the prompt; one
                        // of the two buttons must be chosen.
                        builder.setCancelable( false ).create( ).show( );
                    }
                }
            }
        } );

        // 다운로드 창
        if( downloadDialog == null ){
            // Built once here, so assetPackListener can assume the dialog exists when download
            // states arrive.
            downloadDialog = new LoadingDialog( this );
        }

        // MediaPlayer
        runOnUiThread( new Runnable( ) {
            @Override
            public void run( ) {
                try {
                    bgmPlayer = new MediaPlayer( );
                    bgmPlayer.setDataSource( instance, Uri.parse( "android.resource://com.draratia.zamizemi/raw/bgm" + bgmTrack ) );
                    bgmPlayer.prepare( );
                    bgmPlayer.setOnCompletionListener( bgmCallback );
                }
                catch( IOException e ) {
                    e.printStackTrace( );
                }
            }
        } );
    }

    // 뒤로 버튼이 눌렸을 때
    @Override
    public void onBackPressed( ) {
        // History inside the WebView is used up first; the double-press exit logic runs only when
        // there is no page to return to.
        if( webView.canGoBack( ) ) {
            webView.goBack( );
            // Resumes music that the page started but that is not playing now, for example after
            // bgm_stop paused it on the page being left.
            if( bgmStarted && !bgmPlayer.isPlaying( ) ) {
                bgmPlayer.start( );
            }
        }
        else {
            // 2초 안에 한 번 더 누르면 종료
            if( System.currentTimeMillis( ) > exitHandler.backKeyPressedTime + 2000L ) {
                // Handles a first press, or one more than 2000 ms after the last, by recording the
                // time and showing the exit hint. For example, a press at 10000 ms followed by one
                // at 11500 ms exits, while a press at 12500 ms shows the hint again.
                exitHandler.backKeyPressedTime = System.currentTimeMillis( );
                exitHandler.toast = Toast.makeText( exitHandler.activity, R.string.finish_msg, Toast.LENGTH_SHORT );
                exitHandler.toast.show( );
            }
            else if( System.currentTimeMillis( ) <= exitHandler.backKeyPressedTime + 2000L ) {
                // A second press within the window ends the activity and removes the hint toast
                // that is still on screen.
                exitHandler.activity.finish( );
                exitHandler.toast.cancel( );
            }
        }
    }

    // Activity 가 종료되었을 때(자원 반환)
    @Override
    public void onDestroy( ) {
        // Destroys the WebView and releases the music player, nulling both fields so later bridge
        // callbacks see them gone, then detaches the download listener from the manager.
        super.onDestroy( );
        webView.destroy( );
        webView = null;
        bgmPlayer.stop( );
        bgmPlayer.release( );        // release 는 반환한 이후에 더 이상 사용하지 않음 stop( ) 과는 다르게 Instance 자체가 소멸함. 그러므로 참조변수는 null 로 변경해주는 게 좋음
        bgmPlayer = null;            // 링크를 끊어준다.
        assetPackManager.unregister( assetPackListener );
    }

    // Activity 가 재시작 되었을 때
    @Override
    public void onNewIntent( Intent intent ) {
        // setIntent replaces the intent that getIntent returns, so the onResume that follows reads
        // deep links from this new intent instead of the launch one.
        super.onNewIntent( intent );
        setIntent( intent );
        Log.d( logTag, "onNewIntent" );
        // A non-empty action extra wins: it is opened as a URI with ACTION_VIEW and the unlock
        // extra is ignored. Otherwise an unlock value of 1, 2 or 3 opens that content pack, while
        // the default 0 does nothing.
        if( intent.getExtras( ) != null ) {
            Log.d( logTag, "Detect extras" );
            int key = intent.getExtras( ).getInt( "unlock", 0 );
            String action = intent.getExtras( ).getString( "action", "" );
            if( action.length( ) > 0 ) {
                Intent launch = new Intent( Intent.ACTION_VIEW );
                launch.setData( Uri.parse( action ) );
                startActivity( launch );
            }
            else {
                if( key > 0 ) {
                    checkInstallAsset( key );
                }
            }
        }
    }

    // 사용자에게 다시 포커스가 주어졌을 때
    @Override
    public void onResume( ) {
        super.onResume( );
        Log.d( logTag, "onResume" );

        // Runs on every resume, so the same intent goes to getDynamicLink each time until
        // onNewIntent replaces it.
        Intent intent = getIntent( );

        Log.d( logTag, "getDeepLink" );
        DynamicLinks dynamicLinks;
        synchronized( DynamicLinks.class ) {
            dynamicLinks = ComponentRegistry.getInstance( ).get( DynamicLinks.class );
        }
        // The same DeepLinkHandler class receives both outcomes, as two separate instances whose
        // registration is tied to this activity, so they are dropped when it stops.
        dynamicLinks.getDynamicLink( intent )
            // successListener
            .addOnSuccessListener( MainActivity.this, new DeepLinkHandler( MainActivity.this ) )
            // failureListener
            .addOnFailureListener( MainActivity.this, new DeepLinkHandler( MainActivity.this ) );
    }

    // 지정된 에셋 팩에 모든 적재 가능 파일이 패키징되어 있는지 확인한 후 런타임 시 비동기적으로 에셋 팩을 다운로드함
    public void checkInstallAsset( int key ){
        // Maps key 1, 2 and 3 to asset_old, asset_baby and asset_kids; any other key does nothing.
        Log.d( logTag, "check_install_asset : " + key );
        if( key == 1 ) {
            oldAssetPath = getAssetPackPath( "asset_old" );
            // A null path means the manager does not know the pack, so the user is offered a
            // download instead.
            if( oldAssetPath != null ) {
                Log.d( logTag, "oldAssetPackPath : " + oldAssetPath );
                // location.replace swaps out the current history entry, so back does not return to
                // the page that asked for the pack. With a pack path P, the target is
                // P/asset_old/index.html.
                webView.loadUrl( "javascript:location.replace('" + oldAssetPath + "/" + "asset_old" + "/index.html')" );
            }
            else promptAssetDownload( "asset_old" );
        }
        else if( key == 2 ){
            babyAssetPath = getAssetPackPath( "asset_baby" );
            if( babyAssetPath != null ) {
                Log.d( logTag, "babyAssetPackPath : " + babyAssetPath );
                webView.loadUrl( "javascript:location.replace('" + babyAssetPath + "/" + "asset_baby" + "/index.html')" );
            }
            else promptAssetDownload( "asset_baby" );
        }
        else if( key == 3 ){
            kidsAssetPath = getAssetPackPath( "asset_kids" );
            if( kidsAssetPath != null ) {
                Log.d( logTag, "kidsAssetPackPath : " + kidsAssetPath );
                webView.loadUrl( "javascript:location.replace('" + kidsAssetPath + "/" + "asset_kids" + "/index.html')" );
            }
            else promptAssetDownload( "asset_kids" );
        }
    }

    // 지정된 에셋 팩의 파일 경로 반환
    public String getAssetPackPath( String assetPackName ) {
        // Returns null when the manager reports no such pack and the pack's path otherwise;
        // callers treat null as not installed.
        AssetPack assetPack = assetPackManager.getPack( assetPackName );
        if ( assetPack == null ) {
            return null;
        }
        return assetPack.path( );
    }

    // 사용자에게 에셋 다운로드 권한을 요청
    public void promptAssetDownload( final String assetName ) {
        Log.d( logTag, "install_asset : " + assetName );
        // Installs from the accepted installer download packs through assetPackManager; other
        // installs unlock the content through the page and open a remote copy instead.
        if( isInstalledFromPlayStore( ) ){
            // Skips building a new prompt while the previous one is still showing, so repeated
            // taps do not stack dialogs.
            if( installDialog == null || !installDialog.isShowing( ) ){
                installDialog = new AlertDialog.Builder( instance )
                        .setTitle( "콘텐츠 다운로드" )
                        .setMessage( "네트워크 환경에 따라 데이터 통화료가 부과될 수 있습니다.\n다운로드 하시겠습니까?" )
                        .setPositiveButton( "다운로드", new DialogInterface.OnClickListener( ) {
                            @Override
                            public void onClick( DialogInterface dialog, int which ){
                                // The listener is registered before fetch, so no status update for
                                // this request is missed; from then on it drives the progress
                                // dialog and the navigation.
                                assetPackManager.registerListener( assetPackListener );
                                final List<String> assetPackNames = new ArrayList<>( );
                                assetPackNames.add( assetName );
                                assetPackManager.fetch( assetPackNames );
                            }
                        } )
                        .setNegativeButton( "취소", new DismissListener( ) )
                        .setCancelable( false )
                        .create( );
                installDialog.show( );
            }
        }
        else {
            // Each branch first stores an unlock flag through the page's setData function, then
            // replaces the page with the remote copy of that pack. Names other than the three
            // known ones do nothing.
            if( assetName.equals( "asset_old" ) ) {
                webView.loadUrl( "javascript:setData('book_unlock_1', '1')" );
                webView.loadUrl( "javascript:location.replace('http://content.example/assets/asset_old')" );
            }
            else if( assetName.equals( "asset_baby" ) ){
                webView.loadUrl( "javascript:setData('book_unlock_baby', '1')" );
                webView.loadUrl( "javascript:location.replace('http://content.example/assets/asset_baby')" );
            }
            else if( assetName.equals( "asset_kids" ) ){
                webView.loadUrl( "javascript:setData('book_unlock_kids', '1')" );
                webView.loadUrl( "javascript:location.replace('http://content.example/assets/asset_kids')" );
            }
        }
    }

    /**
     * Returns true only when the recorded installer package appears in validInstallers. A null
     * installer, which the package manager gives when no installer is recorded, yields false.
     */
    public boolean isInstalledFromPlayStore( ) {
        List<String> validInstallers = new ArrayList<>( Arrays.asList( "com.android.vending" ) );
        String installer = instance.getPackageManager( ).getInstallerPackageName( instance.getPackageName( ) );
        return installer != null && validInstallers.contains( installer );
    }

    // 웹뷰에서 상호작용을 위한 메소드 처리
    public final class JsBridge {

        /**
         * Same entry point as the unlock extra in onNewIntent: key 1, 2 or 3 opens that content
         * pack.
         */
        @JavascriptInterface
        public void start_asset( final int key ){
            runOnUiThread( new Runnable( ) {
                @Override
                public void run( ) {
                    checkInstallAsset( key );
                }
            } );
        }

        /**
         * The volume is applied to both channels, and MediaPlayer expects a value from 0.0 to 1.0.
         * A call while music is already playing only changes the volume.
         */
        @JavascriptInterface
        public void bgm_start( final float volume ){
            runOnUiThread( new Runnable( ) {
                @Override
                public void run( ) {
                    // Returns without doing anything once onDestroy has released the player and
                    // set the field to null.
                    if( bgmPlayer == null ) return;
                    if( bgmPlayer.isPlaying( ) ) {
                        bgmPlayer.setVolume( volume, volume );
                    }
                    else {
                        bgmPlayer.start( );
                        bgmPlayer.setVolume( volume, volume );
                        // Records that the page wanted music, so onBackPressed can resume it
                        // later.
                        bgmStarted = true;
                    }
                }
            } );
        }

        /**
         * Pauses rather than stops, so bgm_start resumes from the same position. bgmStarted stays
         * true, so back navigation also restarts playback.
         */
        @JavascriptInterface
        public void bgm_stop( ){
            runOnUiThread( new Runnable( ) {
                @Override
                public void run( ) {
                    if( bgmPlayer != null && bgmPlayer.isPlaying( ) ) bgmPlayer.pause( );
                }
            } );
        }

        /**
         * Builds from the accepted installer replace the current entry with the bundled start
         * page. Other builds, whose packs are remote pages, go back in history when they can and
         * otherwise load the start page again.
         */
        @JavascriptInterface
        public void go_home( ) {
            runOnUiThread( new Runnable( ) {
                @Override
                public void run( ) {
                    if( isInstalledFromPlayStore( ) ) {
                        webView.loadUrl( "javascript:location.replace('file:///android_asset/index.html')" );
                    }
                    else {
                        if( webView.canGoBack( ) ) webView.goBack( );
                        else webView.loadUrl( "file:///android_asset/index.html" );
                    }
                }
            } );
        }

        /**
         * Runs a camera permission check through Dexter; CameraPermissionListener decides what
         * happens after the answer.
         */
        @JavascriptInterface
        public void go_qrreader( ) {
            runOnUiThread( new Runnable( ) {
                    @Override
                    public void run( ) {
                        Dexter.withContext( instance )
                                .withPermission( android.Manifest.permission.CAMERA )
                                .withListener( new CameraPermissionListener( MainActivity.this ) )
                                .check( );
                    }
                } );
        }
    }

    /* ++++++++++++++++++++++++++++++++++++++++++++++++++
    +
    +  웹 뷰
    +
    ++++++++++++++++++++++++++++++++++++++++++++++++++ */

    // 유저 동작, 이벤트(예, 페이지 시작, 오류, 로딩완료) 수신용
    public final class WebClient extends WebViewClient {
        // URL 로딩 방식 처리, 모든 URL를 현재 웹뷰에 요청
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app. Platforms that predate the WebResourceRequest overload below call this
            // older one.
            return false;
        }

        // 리다이렉션시 클릭 수정
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
            return false;
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            super.onPageFinished( view, url );
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
            super.onPageStarted( view, url, favicon );
        }
    }

    public final class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Mirrors page console output to logcat under the Console tag, along with its level
            // and source.
            Log.d("Console", cm.message() + "\n" + cm.messageLevel() + "\n" + cm.sourceId());
            return super.onConsoleMessage(cm);
        }

        // alert: "확인" 버튼 하나인 창 띄움
        @Override
        public boolean onJsAlert( WebView view, String url, String message, final JsResult result ) {
            // Returning true below tells the WebView that this dialog replaces its own. The page
            // stays blocked until the JsResult is resolved, and setCancelable(false) makes the
            // single OK button the only way to resolve it.
            new AlertDialog.Builder( instance )
                    .setMessage( message )
                    .setPositiveButton( "확인", new AlertOkListener( result ) )
                    .setCancelable( false )
                    .create( ).show( );

            return true;
        }

        // confirm: "확인 / 취소" 두 버튼 창 띄움
        @Override
        public boolean onJsConfirm( WebView view, String url, String message, final JsResult result ) {
            // Not cancelable, so one of the two buttons always resolves the result: OK makes the
            // page's confirm return true and cancel makes it return false.
            new AlertDialog.Builder( instance )
                    .setMessage( message )
                    .setPositiveButton("확인", new ConfirmOkListener( result ) )
                    .setNegativeButton("취소", new ConfirmCancelListener( result ) )
                    .setCancelable( false )
                    .create( ).show( );

            return true;
        }

        // 에디트박스 포함 화면 처리
        @Override
        public boolean onJsPrompt( WebView view, String url, String message, String defaultValue, final JsPromptResult result ) {
            // The field starts with the page's default value, and setSingleLine keeps the input to
            // one line.
            final EditText edittext = new EditText( view.getContext( ) );
            edittext.setSingleLine( );
            edittext.setText( defaultValue );

            LinearLayout customLayout = new LinearLayout( instance );
            customLayout.setOrientation( LinearLayout.VERTICAL );
            customLayout.setGravity( Gravity.CENTER_HORIZONTAL );
            // Padding is given in pixels, so its visual size varies with screen density.
            customLayout.setPadding( 30,30,30,0 );
            customLayout.addView( edittext );

            // With no negative button and no cancel, the prompt can end only through
            // PromptOkListener, which returns the field's text.
            new AlertDialog.Builder( instance )
                    .setMessage( message )
                    .setView( customLayout )
                    .setPositiveButton( "확인", new PromptOkListener( result, edittext ) )
                    .setCancelable( false )
                    .create( ).show( );
            return true;
        }

        @Override
        public boolean onCreateWindow(
                WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg
        ) {
            // Defers to the default, which creates no window, so window.open requests routed here
            // by setSupportMultipleWindows are not opened.
            return super.onCreateWindow( view, isDialog, isUserGesture, resultMsg );
        }
    }

    /* ++++++++++++++++++++++++++++++++++++++++++++++++++
    +
    +  추가 에셋 다운로드 관련
    +
    ++++++++++++++++++++++++++++++++++++++++++++++++++ */
    public StateListener assetPackListener = new StateListener( ) {
        @Override
        public void onAssetPackDownloadStatusUpdate( Object state ) {
            // The manager passes a plain Object, which is cast to AssetPackState to read the
            // status, byte counts, name and error code.
            AssetPackState status = ( AssetPackState ) state;
            switch( status.status( ) ) {
                case AssetPackStatus.UNKNOWN:
                    Log.d( logTag,"AssetPackStatus.UNKNOWN" );
                    break;
                case AssetPackStatus.PENDING:
                    Log.d( logTag,"AssetPackStatus.PENDING" );

                    // Shown only when not already visible, so a repeated PENDING update does not
                    // reset progress shown by an earlier DOWNLOADING update.
                    if( !downloadDialog.isShowing( ) ) {
                        downloadDialog.progressText.setText( "0 / 100" );
                        downloadDialog.show( );
                    }
                    break;
                case AssetPackStatus.DOWNLOADING:
                    Log.d( logTag, "AssetPackStatus.DOWNLOADING" );

                    // Multiplying by 100.0 forces floating-point division before rounding: for
                    // example, 2,500,000 of 10,000,000 bytes gives 25, shown as 25%.
                    long percentDone = Math.round( status.bytesDownloaded( ) * 100.0 / status.totalBytesToDownload( ) );
                    Log.d( logTag, "PercentDone=" + percentDone + "%" );

                    downloadDialog.progressText.setText( percentDone + "%" );
                    break;
                case AssetPackStatus.TRANSFERRING:
                    Log.d( logTag, "AssetPackStatus.TRANSFERRING" );
                    break;
                case AssetPackStatus.COMPLETED:
                    Log.d( logTag, "AssetPackStatus.COMPLETED : " +  status.name( ) );
                    // The finished pack is looked up again and opened. If the manager still
                    // reports no path, checkInstallAsset with the matching key falls through to
                    // promptAssetDownload.
                    if( status.name( ).equals( "asset_old" ) ) {
                        oldAssetPath = getAssetPackPath( "asset_old" );
                        if( oldAssetPath != null ) {
                            webView.loadUrl( "javascript:location.replace('" + oldAssetPath + "/" + "asset_old" + "/index.html')" );
                        }
                        else checkInstallAsset( 1 );
                    }
                    else if( status.name( ).equals( "asset_baby" ) ){
                        babyAssetPath = getAssetPackPath( "asset_baby" );
                        if( babyAssetPath != null ) {
                            webView.loadUrl( "javascript:location.replace('" + babyAssetPath + "/" + "asset_baby" + "/index.html')" );
                        }
                        else checkInstallAsset( 2 );
                    }
                    else if( status.name( ).equals( "asset_kids" ) ){
                        kidsAssetPath = getAssetPackPath( "asset_kids" );
                        if( kidsAssetPath != null ) {
                            webView.loadUrl( "javascript:location.replace('" + kidsAssetPath + "/" + "asset_kids" + "/index.html')" );
                        }
                        else checkInstallAsset( 3 );
                    }
                    // The progress dialog closes after every completed pack, including names other
                    // than the three known ones.
                    if( downloadDialog.isShowing( ) ) downloadDialog.dismiss( );
                    break;
                case AssetPackStatus.FAILED:
                    Log.d( logTag, "AssetPackStatus.FAILED" );
                    // Only the numeric error code is logged; the user sees the dialog close with
                    // no message.
                    Log.e( logTag, String.valueOf( status.errorCode( ) ) );
                    if( downloadDialog.isShowing( ) ) downloadDialog.dismiss( );
                    break;
                case AssetPackStatus.CANCELED:
                    Log.d( logTag,"AssetPackStatus.CANCELED" );
                    if( downloadDialog.isShowing( ) ) downloadDialog.dismiss( );
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    Log.d( logTag,"AssetPackStatus.WAITING_FOR_WIFI" );
                    // The cellular confirmation is requested at most once per activity instance,
                    // because wifiPromptShown is never cleared in this class.
                    if( !wifiPromptShown ) {
                        // 모바일 데이터로 다운로드할지 사용자에게 확인
                        assetPackManager.showCellularDataConfirmation( MainActivity.this )
                                .addOnSuccessListener( new CellularConfirmListener( this ) );
                        wifiPromptShown = true;
                    }
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    Log.d( logTag,"AssetPackStatus.NOT_INSTALLED" );
                    break;
            }
        }
    };
}
