/*
 * Shows a multi-page wedding card as a swipeable pager and lets the user edit, add, duplicate,
 * rearrange or delete pages, then renders each page to a JPEG file for sharing. onCreate fills
 * cardSinglePageDataList from one of three sources named by the launching Intent (a draft, an
 * order, or a template hash map), and intialize then wires the pager, toolbar and bottom bar to
 * that list. The list is shared state: the pager adapter, the dialogs and the adapter's static
 * relativeLayoutArrayList all address pages by the same index. Sharing is a chain in which
 * makeBitmaps is started for page 0 and savePageToFile writes one bitmap and requests the next
 * page until the list runs out. Edits go to WeddingCardEditingScreen and are written back in
 * onActivityResult.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.raldarix.hinduweddinginvitation.MainActivity;
import com.raldarix.hinduweddinginvitation.R;
import com.raldarix.hinduweddinginvitation.WeddingSection.SharingSection.WeddingSharingActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingCardEditingScreen;
import com.raldarix.hinduweddinginvitation.modelclasses.WeddingDataClassForBackend;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeddingPreviewScreen extends AppCompatActivity implements Serializable
{
    /**
     * Request code for the editing screen; onActivityResult acts only on results that carry it.
     */
    private static final int STATIC_INTEGER_VALUE = 1234;

    //Temp global Vars
    Button editPageButton;
    FrameLayout frameLayout;
    TextView helpButton;

    //Important Global Vars
    AlertDialog newPageAlertDialog;
    /**
     * Ordered pages of the card; an index here is the pager position, and the same index is used
     * by the editor, the duplicate and rearrange dialogs and deletion.
     */
    ArrayList<WeddingCardSinglePageData> cardSinglePageDataList;
    /**
     * Pager position captured when the editor opens, so the returned page replaces the page that
     * was opened even if the pager has moved.
     */
    int currentEditingPosition;
    String category;
    String docIdForAnalytics;
    /**
     * Only the template path sets this; when false, page 2's text properties are shifted by
     * grandParentMarginChange.
     */
    boolean grandParentsDataPresent = true;
    float grandParentMarginChange = 50f;
    WeddingPreviewViewPagerAdapter viewPagerAdapter;
    /**
     * True for order data, which skips the drafts prompt and the view analytics event, and returns
     * the rendered card to the caller instead of opening the sharing screen.
     */
    boolean isDataFromOrder = false;

    //Image Links
    String frontImageLink,backImageLink,frontImageSmallLink,backImageSmallLink;

    //Views
    ViewPager2 viewPager;
    /**
     * Single-thread scheduler for the share button shine; it is created in intialize and shut down
     * in onDestroy.
     */
    ScheduledExecutorService shineExecutor;

    @Override
    protected void onDestroy()
    {
        // shutdownNow cancels the repeating shine task so it stops posting animations to this
        // activity's UI thread.
        shineExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Order data is closed straight away; other cards first offer to be kept in My Drafts.
        if(!isDataFromOrder)
        {
            new AlertDialog.Builder(this)
                    .setTitle("Alert! ")
                    .setMessage("Do you want to save this card in My Drafts")
                    .setPositiveButton("Save", (dialog, which) -> {
                        // Flattens each page into four parallel lists, so index i of every list
                        // describes page i, which is the shape WeddingDataClassForBackend takes.
                        ArrayList<String> imgList=new ArrayList<>();
                        ArrayList<String> textPropList=new ArrayList<>();
                        ArrayList<String> arrayTextList=new ArrayList<>();
                        ArrayList<String> iconList=new ArrayList<>();

                        for (int i=0;i<cardSinglePageDataList.size();i++)
                        {
                            WeddingCardSinglePageData data=cardSinglePageDataList.get(i);
                            imgList.add(data.getImageLink());
                            textPropList.add(data.getTextProp());
                            arrayTextList.add(data.getText());
                            iconList.add(data.getIconString());
                        }

                        ImportantMethods.storeDataInMyDrafts(new WeddingDataClassForBackend(imgList,textPropList,arrayTextList,iconList,false,category),this);
                        // Runs only after the draft has been stored, then closes the screen as a
                        // normal back press would.
                        super.onBackPressed();

                    })
                    .setNegativeButton("go back", (dialog, which) -> {
                        super.onBackPressed();

                    })
                    .setNeutralButton("cancel", null)
                    .show();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while
        // MainActivity.liveMode is true; it is set before the content is inflated.
        if(MainActivity.liveMode)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_preview_screen);
        // setDefaultNightMode applies to the whole app process and forces the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // A failure to set the theme or find the toolbar is only logged, and the screen continues
        // without an action bar.
        try
        {
            setTheme(R.style.AppTheme_NoActionBar);
            Toolbar toolbar= findViewById(R.id.wedding_preview_screen_toolbar);;
            setSupportActionBar(toolbar);
        }
        catch (Exception e)
        {
            Log.d("findme","preview error");
        }

        Intent intent=getIntent();
        // isDraft takes precedence over isOrder; when neither flag is set, the template extras
        // from the previous screen are read.
        boolean isDraft=intent.getBooleanExtra("isDraft",false);
        if(isDraft)
        {
            getDataFromDraft((WeddingDataClassForBackend) intent.getSerializableExtra("data"));
        }
        else if(intent.getBooleanExtra("isOrder",false)){
            getDataFromOrders((WeddingDataClassForBackend) intent.getSerializableExtra("data"));
        }
        else
        {
            getDataFromPreviousActivity();
        }

        // Must run after loading, because the pager adapter is built from cardSinglePageDataList.
        intialize();
    }

    private void getDataFromOrders(WeddingDataClassForBackend backend)
    {
        isDataFromOrder=true;

        // Page count comes from the image list; the text, prop and icon lists are read with the
        // same index, so each must be at least this long.
        int numberOfPages=backend.getImageList().size();
        // Orders carry one link per page, so the same link serves as both the medium and the small
        // front image.
        frontImageLink = backend.getImageList().get(0);
        frontImageSmallLink = backend.getImageList().get(0);
        try {
            // The back image is the first later page whose link differs from the front; for images
            // [A, A, B, A] the back is B.
            for (int i=1;i<numberOfPages;i++)
            {
                String link=backend.getImageList().get(i);
                if(!(link.equals(frontImageLink)))
                {
                    backImageLink=link;
                    backImageSmallLink=link;
                    break;
                }
            }
        }catch (Exception e)
        {
            // A null link makes equals throw here; the exception and both list sizes go to the
            // Crashlytics log and the scan stops.
            FirebaseCrashlytics.getInstance().log(""+backend.getTextPropList().size()+"---"+backend.getImageList().size()+"----"+e.toString());
        }

        // When every page shares the front image, the front link also serves as the back link, so
        // the add-page dialog still has two options.
        if(backImageLink==null|| backImageLink.equals("")){
            backImageLink=backend.getImageList().get(0);
            backImageSmallLink=backend.getImageList().get(0);
        }

        category=backend.getFileName();
        // Fixed analytics id for every order; the delayed view event is skipped for orders anyway.
        docIdForAnalytics="orders";

        //Extracting the data
        cardSinglePageDataList = new ArrayList<>();
        for(int i = 0; i< numberOfPages; i++)
        {
            WeddingCardSinglePageData singlePageData = new WeddingCardSinglePageData(backend.getImageList().get(i),
                    backend.getTextPropList().get(i),backend.getArrayTextList().get(i),backend.getIconList().get(i));
            // Inserting at i while i equals the current size appends, so the list order matches
            // the backend lists.
            cardSinglePageDataList.add(i,singlePageData);
        }
    }

    private void getDataFromDraft(WeddingDataClassForBackend backend)
    {
        // Unlike the order path, a draft takes page 1's image as the back image without comparing
        // links.
        int numberOfPages=backend.getImageList().size();

        frontImageLink = backend.getImageList().get(0);
        frontImageSmallLink = backend.getImageList().get(0);
        try {
            // A one-page draft makes get(1) throw; this is logged and both back links stay null.
            backImageLink = backend.getImageList().get(1);
            backImageSmallLink=backend.getImageList().get(1);
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().log(""+backend.getTextPropList().size()+"---"+backend.getImageList().size()+"----"+e.toString());
        }
        category=backend.getFileName();
        // The analytics id is derived from the front image link, so drafts of the same design
        // share an id.
        docIdForAnalytics="draft "+frontImageLink;

        //Extracting the data
        cardSinglePageDataList = new ArrayList<>();
        for(int i = 0; i< numberOfPages; i++)
        {
            WeddingCardSinglePageData singlePageData = new WeddingCardSinglePageData(backend.getImageList().get(i),
                    backend.getTextPropList().get(i),backend.getArrayTextList().get(i),backend.getIconList().get(i));
            cardSinglePageDataList.add(i,singlePageData);
        }
    }

    private void getDataFromPreviousActivity()
    {
        Intent intent=getIntent();
        // Template path: reads the docId, a map of image links and text properties, and the page
        // texts, all from the Intent.
        docIdForAnalytics=intent.getStringExtra("docId");
        HashMap<String, Object> hashMap = (HashMap<String, Object>) intent.getSerializableExtra("hashMap");
        grandParentsDataPresent=intent.getBooleanExtra("grandParentsDataPresent",true);
        ArrayList<String> aTextArrayList=(ArrayList<String>) intent.getSerializableExtra("arrayListText");

        //imageLink
        List<String> imageArray=Arrays.asList((String) hashMap.get("mediumImgFrontLink"),(String) hashMap.get("mediumImgBackLink"),(String) hashMap.get("mediumImgBackLink"));
        // Three pages: the front image, then the back image used for both pages 2 and 3.
        ArrayList<String> imageList=new ArrayList<>(imageArray);

        //textProp
        List<String> textPropArray=Arrays.asList((String) hashMap.get("text"+(1)),
                (String) hashMap.get("text"+(2)),(String) hashMap.get("text"+(3)));
        // Keys text1 to text3 hold the text properties for pages 1 to 3 in order.
        ArrayList<String> textPropList=new ArrayList<>(textPropArray);

        //no grandparents data: shift the margin of the second and third entries of page 2
        if(!grandParentsDataPresent)
        {
            // Page 2's properties are '='-separated entries of comma-separated fields; entries 1
            // and 2 get field 3 raised by grandParentMarginChange, so "a,b,c,100.0,e" becomes
            // "a,b,c,150.0,e", while entry 0 and any later entries stay as they were.
            String[] arrayText2=textPropList.get(1).split("=");
            for(int j=1;j<=2;j++)
            {
                String[] arrayRemoveGP = arrayText2[j].split(",");
                // Each shifted entry must have at least four fields with a float at index 3;
                // otherwise an exception escapes and onCreate fails.
                float updateValue=Float.parseFloat(Objects.requireNonNull(arrayRemoveGP[3]));
                arrayRemoveGP[3] = String.valueOf(updateValue+grandParentMarginChange);
                // Rebuilds the entry by joining the fields with commas, in their original order.
                arrayText2[j]=arrayRemoveGP[0];
                for (int s = 1; s < arrayRemoveGP.length; s++) {
                    arrayText2[j]+=","+arrayRemoveGP[s];
                }
            }

            // Rejoins the entries with '=' in their original order and puts the result back as
            // page 2's properties.
            StringBuilder finalText= new StringBuilder(arrayText2[0]);
            for(int j=1;j<arrayText2.length;j++) {
                finalText.append("=").append(arrayText2[j]);
            }
            textPropList.set(1,finalText.toString());
        }

        //Extracting the data of 3 pages
        cardSinglePageDataList = new ArrayList<>();
        // Template cards always start with exactly three pages, so arrayListText must hold at
        // least three texts; template pages carry an empty icon string.
        for(int i = 0; i < 3; i++)
        {
            String imageLink=imageList.get(i);
            String textProp=textPropList.get(i);
            String textString=aTextArrayList.get(i);
            WeddingCardSinglePageData singlePageData = new WeddingCardSinglePageData(imageLink,textProp,textString,"");
            cardSinglePageDataList.add(i,singlePageData);
        }

        //Extra Vars
        category = (String) hashMap.get("category");
        // The medium links are the images added as new pages, while the small links only feed the
        // add-page dialog thumbnails.
        frontImageLink = (String) hashMap.get("mediumImgFrontLink");
        backImageLink = (String) hashMap.get("mediumImgBackLink");
        frontImageSmallLink = (String) hashMap.get("smallImgFrontLink");
        backImageSmallLink=(String) hashMap.get("smallImgBackLink");
    }

    private void intialize()
    {
        viewPager=findViewById(R.id.wedding_preview_screen_view_pager);
        frameLayout=findViewById(R.id.frameLayoutWeddingPreviewScreen);

        //Setting Up View Pager Adapter
        viewPagerAdapter=new WeddingPreviewViewPagerAdapter(cardSinglePageDataList,this);
        // The adapter keeps a reference to the list, so in-place changes need a notify call and a
        // replaced list needs a new adapter, as the rearrange cancel button does.
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Keeps up to nine pages on each side attached instead of recycled, so pages near the
        // current one remain laid out.
        viewPager.setOffscreenPageLimit(9);
        // ViewPager2's first child is its internal RecyclerView, which is where the overscroll
        // glow would be drawn.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(20));
        // Scales page height by distance from centre: position 0 gives 1.0, ±0.5 gives 0.95 and ±1
        // gives 0.9, so neighbouring pages, 20 px apart and unclipped, peek in shorter.
        compositePageTransformer.addTransformer((page, position) -> {
            float r = 1 - Math.abs(position);
            page.setScaleY(0.9f + r * 0.10f);
        });

        viewPager.setPageTransformer(compositePageTransformer);

        //Toolbar Init
        View viewShine=findViewById(R.id.wedding_preview_screen_share_button_shine);
        // The share button renders page 0 through makeBitmaps; the following pages come from
        // savePageToFile asking for the next index.
        Button toolbarShareButton= findViewById(R.id.wedding_preview_screen_toolbar_share);
        View backButton=findViewById(R.id.wedding_preview_screen_toolbar_back_button);

        backButton.setOnClickListener(view -> onBackPressed());
        //Share: renders the page bitmaps starting from the first page
        toolbarShareButton.setOnClickListener(view -> ImportantMethods.makeBitmaps(0,this,frameLayout,cardSinglePageDataList.get(0)));

        shineExecutor = Executors.newSingleThreadScheduledExecutor();
        // Every 3 seconds, after a first 3-second delay, posts to the UI thread a 550 ms slide of
        // the shine view across the button width plus its own width.
        shineExecutor.scheduleAtFixedRate(() ->
        {
            runOnUiThread(() -> {
                // Widths are read on each run, so a later layout change is picked up; a zero width
                // before layout gives a zero-length slide.
                Animation animation =new TranslateAnimation(0.0f,
                        toolbarShareButton.getWidth() + viewShine.getWidth(), 0.0f, 0.0f);
                animation.setDuration(550L);
                // fillAfter false snaps the shine view back to its start once the slide ends,
                // ready for the next run.
                animation.setFillAfter(false);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                viewShine.startAnimation(animation);

            });

        }
                ,3, 3, TimeUnit.SECONDS);

        //bottom bar toolbar init
        View rearrangePage,addNewPage;
        rearrangePage=findViewById(R.id.wedding_preview_screen_bottom_linear_layout_rearrange_page);
        addNewPage=findViewById(R.id.wedding_preview_screen_bottom_linear_layout_add_new_page);

        //bottom bar toolbar linear layout on click method
        rearrangePage.setOnClickListener(view -> rearrangeDialogCalled());
        addNewPage.setOnClickListener(view -> addNewPageDialogCalled());

        editPageButton=findViewById(R.id.wedding_preview_screen_edit_page_button);
        editPageButton.setOnClickListener(view -> editTextButtonPressed());

        //On click method for help button
        helpButton =findViewById(R.id.wedding_preview_screen_need_help_button);
        helpButton.setOnClickListener(view -> callInfoPopup());

        // The analytics view event is sent 2 seconds after setup and never for orders; the
        // no-argument Handler posts to the current (main) looper.
        new Handler().postDelayed(() -> {
            if(!isDataFromOrder)
            {
                ImportantMethods.sendDataToAnalyticsSingleItem(FirebaseAnalytics.Event.VIEW_ITEM,
                        docIdForAnalytics,category,this,"preview_screen_called");
            }
        },2000);

    }

    //Feature Discovery
    private void callFeatureDiscovery()
    {
        //SharedPreferences
        SharedPreferences sharedPreferences=getSharedPreferences("showFeatureDiscoveryPreviewScreen",MODE_PRIVATE);
        // The default is false, so the tour shows on the first visit; the flag is saved before the
        // tour starts, so an interrupted tour does not run again.
        boolean show=sharedPreferences.getBoolean("show",false);
        if(!show)
        {
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putBoolean("show",true);
            editor.apply();

            // The tour highlights the edit button first and the help button second.
            TapTargetSequence tapTargetSequence=new TapTargetSequence(this);

            TapTarget editNow=TapTarget.forView(editPageButton,"Easily Customize","You can Change/Add/Remove text on this page")
                    .outerCircleColor(R.color.dark_grey)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.white)
                    .textColor(R.color.white)
                    .dimColor(R.color.light_grey)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)
                    .targetRadius(70);

            TapTarget videoTutorial=TapTarget.forView(helpButton,"Watch Tutorial","Easily customize your dream invitation")
                    .outerCircleColor(R.color.dark_grey)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.white)
                    .textColor(R.color.white)
                    .dimColor(R.color.light_grey)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)
                    .targetRadius(50);

            tapTargetSequence.targets(
                    editNow,
                    videoTutorial
                    )
                    .listener(new TapTargetSequence.Listener()
                    {
                        // Whether the tour finishes or is cancelled, the tutorial popup opens 5
                        // seconds later, and any exception from opening it is swallowed.
                        @Override
                        public void onSequenceFinish()
                        {
                            //Show video tutorial call
                            new Handler().postDelayed(() -> {
                                try {
                                    callInfoPopup();
                                }catch (Exception e) {

                                }
                            },5000);
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked)
                        {

                        }
                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget)
                        {
                            //Show video tutorial call
                            new Handler().postDelayed(() -> {
                                try {
                                    callInfoPopup();
                                }catch (Exception e) {

                                }
                            },5000);
                        }
                    }).start();
        }
    }

    /**
     * Builds the tutorial dialog from its layout; the YouTube view is added as a lifecycle
     * observer so it follows this activity's lifecycle, and the delegate button opens a second
     * dialog over the first.
     */
    private void callInfoPopup()
    {
        //Info Popup
        AlertDialog dialog=new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.wedding_preview_screen_tutorial_popup,null);

        //Cancel Button
        view.findViewById(R.id.preview_screen_tutorial_cancel_button).setOnClickListener(view1 -> dialog.cancel());

        //Youtube Video
        YouTubePlayerView youTubePlayerView = view.findViewById(R.id.preview_screen_tutorial_youtube_player_view);
        // A new observer is registered each time the popup opens, one per player view.
        getLifecycle().addObserver(youTubePlayerView);

        //Ask for delegate
        view.findViewById(R.id.preview_screen_tutorial_delegate).setOnClickListener(view12 -> {
            AlertDialog alertDialog=new AlertDialog.Builder(this).create();
            alertDialog.setView(LayoutInflater.from(this).inflate(R.layout.wedding_popup_delegate_card,null));
            alertDialog.show();
        });

        dialog.setView(view);
        dialog.show();
    }

    private void editTextButtonPressed()
    {
        Intent intent=new Intent(this,WeddingCardEditingScreen.class);
        // Stored before the launch so onActivityResult writes the edited page back to this index.
        currentEditingPosition=viewPager.getCurrentItem();
        WeddingCardSinglePageData singlePageData =cardSinglePageDataList.get(currentEditingPosition);
        intent.putExtra("imageLink", singlePageData.getImageLink());
        intent.putExtra("textProperties", singlePageData.getTextProp());
        intent.putExtra("iconString", singlePageData.getIconString());
        intent.putExtra("text", singlePageData.getText());

        //Analytics
        FirebaseAnalytics mFBA= FirebaseAnalytics.getInstance(this);
        mFBA.logEvent("ce_editing_event_clicked",null);

        // Sends the current page's four fields; the editor's reply arrives in onActivityResult
        // under STATIC_INTEGER_VALUE.
        startActivityForResult(intent,STATIC_INTEGER_VALUE);
    }

    /**
     * Writes one rendered page as a full-quality JPEG named "wedding card <count>" in app-private
     * storage, then uses count as the index of the next page to render; the chain ends with the
     * first call whose count reaches the page count, e.g. count 3 for three pages.
     */
    public void savePageToFile(Bitmap bitmap, int count)
    {
        String fileName="wedding card "+count;
        Log.i("devlog savepagetofile",count+" "+fileName+"--");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A null bitmap or any I/O failure throws, is printed by the catch below, and ends the
            // chain without sharing.
            Objects.requireNonNull(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            FileOutputStream fo = openFileOutput(fileName, MODE_PRIVATE);
            fo.write(bytes.toByteArray());

            fo.close();

            // count doubles as the index of the next page to render.
            if(cardSinglePageDataList.size()>count)
            {
                ImportantMethods.makeBitmaps(count,this,frameLayout,cardSinglePageDataList.get(count));
            }
            else
            {
                ArrayList<String> imgList=new ArrayList<>();
                ArrayList<String> textPropList=new ArrayList<>();
                ArrayList<String> arrayTextList=new ArrayList<>();
                ArrayList<String> iconList=new ArrayList<>();

                for (int i=0;i<cardSinglePageDataList.size();i++)
                {
                    WeddingCardSinglePageData data=cardSinglePageDataList.get(i);
                    imgList.add(data.getImageLink());
                    textPropList.add(data.getTextProp());
                    arrayTextList.add(data.getText());
                    iconList.add(data.getIconString());
                }

                WeddingDataClassForBackend weddingDataClassForBackend=new WeddingDataClassForBackend(imgList,textPropList,arrayTextList,iconList,false,category);

                // Orders hand the card back to the calling activity as a result; other cards open
                // the sharing screen with the analytics id and category.
                if(isDataFromOrder)
                {
                    Intent intent=new Intent();
                    intent.putExtra("count",count);
                    intent.putExtra("weddingDataClassForBackend",weddingDataClassForBackend);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else
                {
                    Intent intent=new Intent(this, WeddingSharingActivity.class);
                    intent.putExtra("count",count);
                    intent.putExtra("weddingDataClassForBackend",weddingDataClassForBackend);
                    intent.putExtra("docId",docIdForAnalytics);
                    intent.putExtra("category",category);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    private void addNewPageDialogCalled()
    {
        // Kept in a field so addDataAsNewPage can dismiss it after a page is chosen; the front and
        // inside options add a blank page holding only the medium image link.
        newPageAlertDialog = new AlertDialog.Builder(this).create();
        View view=LayoutInflater.from(this)
                .inflate(R.layout.wedding_preview_screen_add_new_page_dialog,null);

        Picasso.get().load(frontImageSmallLink).into(view.findViewById(R.id.wedding_preview_screen_add_page_dialog_front_image), null);
        view.findViewById(R.id.wedding_preview_screen_add_page_dialog_front).setOnClickListener(view1 ->
                addDataAsNewPage(new WeddingCardSinglePageData(frontImageLink,"","","")));

        Picasso.get().load(backImageSmallLink).into(view.findViewById(R.id.wedding_preview_screen_add_page_dialog_back_image), null);
        view.findViewById(R.id.wedding_preview_screen_add_page_dialog_inside).setOnClickListener(view1 ->
                addDataAsNewPage(new WeddingCardSinglePageData(backImageLink,"","","")));

        // The duplicate list is only filled when the adapter has a bitmap for every page, so each
        // thumbnail index matches its page index.
        ArrayList<Bitmap> bitmapArrayList =viewPagerAdapter.getImagesOfViewPager();

        if(bitmapArrayList.size()==cardSinglePageDataList.size())
        {
            RecyclerView recyclerView=view.findViewById(R.id.wedding_preview_screen_add_page_dialog_recycler_view);
            WeddingPreviewScreenAddDuplicatePageRecyclerAdapter adapter=new WeddingPreviewScreenAddDuplicatePageRecyclerAdapter(bitmapArrayList, cardSinglePageDataList,this);
            recyclerView.setAdapter(adapter);
        }

        view.findViewById(R.id.wedding_preview_screen_add_page_dialog_cancel).setOnClickListener(view1 -> newPageAlertDialog.dismiss());
        newPageAlertDialog.setView(view);
        newPageAlertDialog.show();
    }

    public void addDataAsNewPage(WeddingCardSinglePageData singlePageData)
    {
        // Appends the page, notifies the insertion at the last index and moves the pager to it.
        cardSinglePageDataList.add(singlePageData);
        viewPagerAdapter.notifyItemInserted(cardSinglePageDataList.size()-1);
        viewPager.setCurrentItem(cardSinglePageDataList.size()-1);
        // Adds a null slot so the adapter's static layout list stays the same length and order as
        // the page list.
        WeddingPreviewViewPagerAdapter.relativeLayoutArrayList.add(null);
        // The field is null until the add-page dialog has been opened once, so this call also
        // works with no dialog shown.
        if(newPageAlertDialog!=null)
        {
            newPageAlertDialog.dismiss();
        }
    }

    @SuppressLint("InflateParams")
    private void rearrangeDialogCalled()
    {
        AlertDialog dialog=new AlertDialog.Builder(this).create();

        // Snapshot of the page order for the cancel button; the ArrayList copy duplicates the
        // references, not the pages.
        ArrayList<WeddingCardSinglePageData> cardSinglePageDataListOLD= new ArrayList<>(cardSinglePageDataList);
        ArrayList<Bitmap> bitmapArrayList =viewPagerAdapter.getImagesOfViewPager();
        Log.i("Devlog",""+ bitmapArrayList.size());

        View view=LayoutInflater.from(this).inflate(R.layout.wedding_preview_screen_rearrange_page_dialog_box,null);
        // Pages were reordered in place by onMove, so reattaching the adapter makes the pager
        // rebind every page in the new order.
        view.findViewById(R.id.wedding_preview_screen_rearrange_dialog_done).setOnClickListener(view1 -> {
            viewPagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(null);
            viewPager.setAdapter(viewPagerAdapter);
            dialog.dismiss();

        });

        view.findViewById(R.id.wedding_preview_screen_rearrange_dialog_cancel).setOnClickListener(view1 -> {
            // Cancel puts back the snapshot order and builds a fresh adapter for the restored
            // list.
            cardSinglePageDataList=cardSinglePageDataListOLD;
            viewPagerAdapter=new WeddingPreviewViewPagerAdapter(cardSinglePageDataList,this);
            viewPager.setAdapter(viewPagerAdapter);
            dialog.dismiss();
        });

        RecyclerView recyclerView=view.findViewById(R.id.wedding_preview_screen_rearrange_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(WeddingPreviewScreen.this));

        WeddingPreviewScreenRearrangePageRecyclerAdapter adapter=new WeddingPreviewScreenRearrangePageRecyclerAdapter(bitmapArrayList,this);
        recyclerView.setAdapter(adapter);

        // Items can be dragged in any direction; a swipe direction of 0 turns swiping off.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Each move swaps the page data and the thumbnail together so they stay paired; a
                // long drag is a series of adjacent swaps, e.g. 0 to 2 as 0↔1 then 1↔2.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();

                Collections.swap(cardSinglePageDataList, from, to);
                Collections.swap(bitmapArrayList, from, to);

                Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        dialog.setView(view);
        // Touching outside is disabled, so the dialog closes only through done or cancel, both of
        // which reset the pager.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void deleteImagePressedFromRearrange(int position)
    {
        // Removes the page and its slot in the adapter's static layout list at the same index so
        // the two lists stay aligned, then tells the pager.
        cardSinglePageDataList.remove(position);
        WeddingPreviewViewPagerAdapter.relativeLayoutArrayList.remove(position);
        viewPagerAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the editor are applied; a cancelled edit leaves the page
        // unchanged.
        if(requestCode==STATIC_INTEGER_VALUE && resultCode==RESULT_OK)
        {
            viewPager.setCurrentItem(currentEditingPosition);
            String textProp=data.getStringExtra("textPropString");
            String aText=data.getStringExtra("textString");
            String imageLink=data.getStringExtra("imageLink");
            String iconString=data.getStringExtra("iconString");
            // The returned page replaces the whole entry, including its image link and icon
            // string.
            WeddingCardSinglePageData singlePageData=new WeddingCardSinglePageData(imageLink,textProp,aText,iconString);

            cardSinglePageDataList.set(currentEditingPosition,singlePageData);

            viewPagerAdapter.notifyItemChanged(currentEditingPosition);
            // Reattaching the adapter forces every page to rebind, and the position is set again
            // afterwards so the pager stays on the edited page.
            viewPager.setAdapter(null);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(currentEditingPosition);
        }
    }
}
