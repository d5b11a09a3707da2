/*
 * A fragment where the user places lens drawables over two eye images and sets their opacity. The
 * three-argument constructor builds two parallel tables, one of thumbnails and one of full lens
 * drawables, indexed first by category and then by position. onCreateView inflates the layout,
 * binds the views, wraps the host activity's original bitmap in a LensPreviewView and fills a row
 * with one button per category. Tapping a category replaces that row with a panel of the
 * category's thumbnails, and tapping a thumbnail sends the matching full drawable to the preview.
 * The OK menu item stores the preview's composite bitmap in a static field of MainWorkingActivity
 * and opens SaveViewActivity.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.seltalia.eyescolorchanger.eyelens.detection.EditState;
import com.seltalia.eyescolorchanger.eyelens.detection.EyeMaskView;
import com.seltalia.eyescolorchanger.eyelens.detection.LensPreviewView;
import com.seltalia.eyescolorchanger.eyelens.widgets.VerticalSeekBar;

import java.util.Objects;

/**
 * The constructor, onActivityResult, setupEditor and saveLensSettings all cast the context or the
 * host activity to MainWorkingActivity, so any other host fails with a ClassCastException.
 */
public class EyeEditorFragment extends Fragment {

    LinearLayout lensLinearLayout, optionsLayout, lensListLayout;
    HorizontalScrollView  optionScroll;
    VerticalSeekBar opacitySeekBar;
    Toolbar toolbar;
    RelativeLayout editView, lensPanel;
    Context context;
    /**
     * Created anew in setupEditor, so it is null until onCreateView has run; the two eye setters
     * check for that before forwarding.
     */
    LensPreviewView eyeEditor;
    View rootView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * canvasWidth becomes the preview's width, and screenWidth sizes both the preview height and
     * the opacity bar height in setupEditor.
     */
    int screenWidth, canvasWidth;
    /**
     * The bitmaps and centres below are cached here so that setupEditor can apply eyes that were
     * set before the preview existed.
     */
    Bitmap leftEyeBitmap, rightEyeBitmap;

    /**
     * One LayoutParams instance, built in the three-argument constructor, is reused for every
     * category button and every lens thumbnail.
     */
    LinearLayout.LayoutParams thumbnailParams;

    /**
     * Used only by saveLensSettings, which skips all work while it is null; its string form is
     * both the prefs key and the prefix of the save file names.
     */
    Uri imageUri;
    float leftEyeX, leftEyeY, rightEyeX, rightEyeY;
    ImageButton backButton;

    int defaultValueA=2;
    int defaultValueB=1;

    /**
     * Walks the category rows while setupEditor builds the buttons. It is a field and nothing
     * resets it, so only the first run of that loop adds buttons.
     */
    int currentIndex = 0;

    int bigIds[] = {
            R.drawable.big_1,
            R.drawable.big_2,
            R.drawable.big_3,
            R.drawable.big_4};
    int bigThumbIds[] = {R.drawable.big_1t,
            R.drawable.big_2t,
            R.drawable.big_3t,
            R.drawable.big_4t};


    /**
     * In the three-argument constructor this row is paired with frameIds as its thumbnails rather
     * than with a set ending in "t"; both hold 15 entries.
     */
    int fbIds[] = {R.drawable.fb1,
            R.drawable.fb2,
            R.drawable.fb3,
            R.drawable.fb4,
            R.drawable.fb5,
            R.drawable.fb6,
            R.drawable.fb7,
            R.drawable.fb8,
            R.drawable.fb9,
            R.drawable.fb10,
            R.drawable.fb11,
            R.drawable.fb12,
            R.drawable.fb13,
            R.drawable.fb14,
            R.drawable.fb15};

    /**
     * Serves as the thumbnail row for fbIds, and the positions must match one for one.
     */
    int frameIds[] = {R.drawable.f_1,
            R.drawable.f_2,
            R.drawable.f_3,
            R.drawable.f_4,
            R.drawable.f_5,
            R.drawable.f_6,
            R.drawable.f_7,
            R.drawable.f_8,
            R.drawable.f_9,
            R.drawable.f_10,
            R.drawable.f_11,
            R.drawable.f_12,
            R.drawable.f_13,
            R.drawable.f_14,
            R.drawable.f_15};

    int catIds[] = {R.drawable.cat_1,
            R.drawable.cat_2,
            R.drawable.cat_3,
            R.drawable.cat_4,
            R.drawable.cat_5,
            R.drawable.cat_6};

    int catThumbIds[] = {R.drawable.cat_1t,
            R.drawable.cat_2t,
            R.drawable.cat_3t,
            R.drawable.cat_4t,
            R.drawable.cat_5t,
            R.drawable.cat_6t};

    int checksIds[] = {R.drawable.checks_1,
            R.drawable.checks_2,
            R.drawable.checks_3,
            R.drawable.checks_4,
            R.drawable.checks_5,
            R.drawable.checks_6,
            R.drawable.checks_7,
            R.drawable.checks_8};

    int checksThumbIds[] = {R.drawable.checks_1t,
            R.drawable.checks_2t,
            R.drawable.checks_3t,
            R.drawable.checks_4t,
            R.drawable.checks_5t,
            R.drawable.checks_6t,
            R.drawable.checks_7t,
            R.drawable.checks_8t};

    int circleIds[] = {R.drawable.circle_1,
            R.drawable.circle_2,
            R.drawable.circle_3,
            R.drawable.circle_4,
            R.drawable.circle_5};

    int circleThumbIds[] = {R.drawable.circle_1t,
            R.drawable.circle_2t,
            R.drawable.circle_3t,
            R.drawable.circle_4t,
            R.drawable.circle_5t};

    int fireworksIds[] = {
            R.drawable.fireworks_1,
            R.drawable.fireworks_2,
            R.drawable.fireworks_3,
            R.drawable.fireworks_4,
            R.drawable.fireworks_5,
            R.drawable.fireworks_6,
            R.drawable.fireworks_7,
            R.drawable.fireworks_8,
            R.drawable.fireworks_9,
            R.drawable.fireworks_10};

    int fireworksThumbIds[] = {
            R.drawable.fireworks_1t,
            R.drawable.fireworks_2t,
            R.drawable.fireworks_3t,
            R.drawable.fireworks_4t,
            R.drawable.fireworks_5t,
            R.drawable.fireworks_6t,
            R.drawable.fireworks_7t,
            R.drawable.fireworks_8t,
            R.drawable.fireworks_9t,
            R.drawable.fireworks_10t};

    int glowIds[] = {
            R.drawable.glow_1,
            R.drawable.glow_2,
            R.drawable.glow_3,
            R.drawable.glow_4};

    int glowThumbIds[] = {
            R.drawable.glow_1t,
            R.drawable.glow_2t,
            R.drawable.glow_3t,
            R.drawable.glow_4t};

    int skinIds[] = {
            R.drawable.skin_1,
            R.drawable.skin_2,
            R.drawable.skin_3,
            R.drawable.skin_4};

    int skinThumbIds[] = {
            R.drawable.skin_1t,
            R.drawable.skin_2t,
            R.drawable.skin_3t,
            R.drawable.skin_4t};

    int sunIds[] = {
            R.drawable.sun_1,
            R.drawable.sun_2,
            R.drawable.sun_3,
            R.drawable.sun_4,
            R.drawable.sun_5,
            R.drawable.sun_6,
            R.drawable.sun_7};

    int sunThumbIds[] = {
            R.drawable.sun_1t,
            R.drawable.sun_2t,
            R.drawable.sun_3t,
            R.drawable.sun_4t,
            R.drawable.sun_5t,
            R.drawable.sun_6t,
            R.drawable.sun_7t};

    int sunrayIds[] = {
            R.drawable.sunray_1,
            R.drawable.sunray_2,
            R.drawable.sunray_3,
            R.drawable.sunray_4,
            R.drawable.sunray_5,
            R.drawable.sunray_6,
            R.drawable.sunray_7,
            R.drawable.sunray_8,
            R.drawable.sunray_9,
            R.drawable.sunray_10};

    int sunrayThumbIds[] = {
            R.drawable.sunray_1t,
            R.drawable.sunray_2t,
            R.drawable.sunray_3t,
            R.drawable.sunray_4t,
            R.drawable.sunray_5t,
            R.drawable.sunray_6t,
            R.drawable.sunray_7t,
            R.drawable.sunray_8t,
            R.drawable.sunray_9t,
            R.drawable.sunray_10t};

    int thunderIds[] = {
            R.drawable.thunder_1,
            R.drawable.thunder_2,
            R.drawable.thunder_3,
            R.drawable.thunder_4,
            R.drawable.thunder_5,
            R.drawable.thunder_6,
            R.drawable.thunder_7};

    int thunderThumbIds[] = {
            R.drawable.thunder_1t,
            R.drawable.thunder_2t,
            R.drawable.thunder_3t,
            R.drawable.thunder_4t,
            R.drawable.thunder_5t,
            R.drawable.thunder_6t,
            R.drawable.thunder_7t};

    int cartoonIds[] = {
            R.drawable.cartoon_1,
            R.drawable.cartoon_2,
            R.drawable.cartoon_3,
            R.drawable.cartoon_4,
            R.drawable.cartoon_5,
            R.drawable.cartoon_6,
            R.drawable.cartoon_7,
            R.drawable.cartoon_7};

    int cartoonThumbIds[] = {
            R.drawable.cartoon_1t,
            R.drawable.cartoon_2t,
            R.drawable.cartoon_3t,
            R.drawable.cartoon_4t,
            R.drawable.cartoon_5t,
            R.drawable.cartoon_6t,
            R.drawable.cartoon_7t,
            R.drawable.cartoon_7t};

    int discoIds[] = {
            R.drawable.disco_1,
            R.drawable.disco_2,
            R.drawable.disco_3,
            R.drawable.disco_4,
            R.drawable.disco_5,
            R.drawable.disco_6};

    int discoThumbIds[] = {
            R.drawable.disco_1t,
            R.drawable.disco_2t,
            R.drawable.disco_3t,
            R.drawable.disco_4t,
            R.drawable.disco_5t,
            R.drawable.disco_6t};

    int dreamIds[] = {
            R.drawable.dream_1,
            R.drawable.dream_2,
            R.drawable.dream_3,
            R.drawable.dream_4,
            R.drawable.dream_5,
            R.drawable.dream_6};

    int dreamThumbIds[] = {
            R.drawable.dream_1t,
            R.drawable.dream_2t,
            R.drawable.dream_3t,
            R.drawable.dream_4t,
            R.drawable.dream_5t,
            R.drawable.dream_6t};

    int flowerIds[] = {
            R.drawable.flower_1,
            R.drawable.flower_2,
            R.drawable.flower_3,
            R.drawable.flower_4,
            R.drawable.flower_5,
            R.drawable.flower_6,
            R.drawable.flower_7,
            R.drawable.flower_8,
            R.drawable.flower_9,
            R.drawable.flower_10};

    int flowerThumbIds[] = {
            R.drawable.flower_1t,
            R.drawable.flower_2t,
            R.drawable.flower_3t,
            R.drawable.flower_4t,
            R.drawable.flower_5t,
            R.drawable.flower_6t,
            R.drawable.flower_7t,
            R.drawable.flower_8t,
            R.drawable.flower_9t,
            R.drawable.flower_10t};

    int flower2Ids[] = {
            R.drawable.flower2_1,
            R.drawable.flower2_2,
            R.drawable.flower2_3,
            R.drawable.flower2_4,
            R.drawable.flower2_5,
            R.drawable.flower2_6};

    int flower2ThumbIds[] = {
            R.drawable.flower2_1t,
            R.drawable.flower2_2t,
            R.drawable.flower2_3t,
            R.drawable.flower2_4t,
            R.drawable.flower2_5t,
            R.drawable.flower2_6t};

    int furrIds[] = {
            R.drawable.furr_1,
            R.drawable.furr_2,
            R.drawable.furr_3,
            R.drawable.furr_4,
            R.drawable.furr_5,
            R.drawable.furr_6,
            R.drawable.furr_5,// same drawable used at two places
            R.drawable.furr_6};
    int furrThumbIds[] = {
            R.drawable.furr_1t,
            R.drawable.furr_2t,
            R.drawable.furr_3t,
            R.drawable.furr_4t,
            R.drawable.furr_5t,
            R.drawable.furr_6t,
            R.drawable.furr_5t,// same drawable used at two places
            R.drawable.furr_6t};

    int lizardIds[] = {
            R.drawable.lizard_1,
            R.drawable.lizard_2,
            R.drawable.lizard_3};

    int lizardThumbIds[] = {
            R.drawable.lizard_1t,
            R.drawable.lizard_2t,
            R.drawable.lizard_3t};

    int mistIds[] = {
            R.drawable.mist_1,
            R.drawable.mist_2,
            R.drawable.mist_3,
            R.drawable.mist_4,
            R.drawable.mist_5,
            R.drawable.mist_6,
            R.drawable.mist_7};

    int mistThumbIds[] = {
            R.drawable.mist_1t,
            R.drawable.mist_2t,
            R.drawable.mist_3t,
            R.drawable.mist_4t,
            R.drawable.mist_5t,
            R.drawable.mist_6t,
            R.drawable.mist_7t};

    int spikesIds[] = {
            R.drawable.spikes_1,
            R.drawable.spikes_2,
            R.drawable.spikes_3,
            R.drawable.spikes_4,
            R.drawable.spikes_5,
            R.drawable.spikes_6,
            R.drawable.spikes_7,
            R.drawable.spikes_8};

    int spikesThumbIds[] = {
            R.drawable.spikes_1t,
            R.drawable.spikes_2t,
            R.drawable.spikes_3t,
            R.drawable.spikes_4t,
            R.drawable.spikes_5t,
            R.drawable.spikes_6t,
            R.drawable.spikes_7t,
            R.drawable.spikes_8t};

    int smoothIds[] = {
            R.drawable.smooth_1,
            R.drawable.smooth_2,
            R.drawable.smooth_3,
            R.drawable.smooth_4,
            R.drawable.smooth_5,
            R.drawable.smooth_6,
            R.drawable.smooth_7,
            R.drawable.smooth_8,
            R.drawable.smooth_9,
            R.drawable.smooth_10,
            R.drawable.smooth_11};

    int smoothThumbIds[] = {
            R.drawable.smooth_1t,
            R.drawable.smooth_2t,
            R.drawable.smooth_3t,
            R.drawable.smooth_4t,
            R.drawable.smooth_5t,
            R.drawable.smooth_6t,
            R.drawable.smooth_7t,
            R.drawable.smooth_8t,
            R.drawable.smooth_9t,
            R.drawable.smooth_10t,
            R.drawable.smooth_11t};

    int stormIds[] = {
            R.drawable.storm_1,
            R.drawable.storm_2,
            R.drawable.storm_3,
            R.drawable.storm_4,
            R.drawable.storm_5,
            R.drawable.storm_6,
            R.drawable.storm_7};

    int stormThumbIds[] = {
            R.drawable.storm_1t,
            R.drawable.storm_2t,
            R.drawable.storm_3t,
            R.drawable.storm_4t,
            R.drawable.storm_5t,
            R.drawable.storm_6t,
            R.drawable.storm_7t};

    // Lens drawables and their thumbnails, aligned by category index
    int lensIdsByCategory[][];
    /**
     * Row r here shows the thumbnails for row r of lensIdsByCategory, and each row must be exactly
     * as long as its lens row. A thumbnail at position i selects lensIdsByCategory[r][i], so a
     * longer thumbnail row would throw ArrayIndexOutOfBoundsException on a tap.
     */
    int categoryThumbIds[][];


    String[] eyeTargetLabels = {"Left Eye", "Right Eye", "Both Eyes"};

    /**
     * Fills only lensIdsByCategory, in an order that starts with the cat set. It leaves
     * categoryThumbIds, context, prefs, the widths and thumbnailParams at their defaults.
     */
    public EyeEditorFragment() {
        lensIdsByCategory = new int[][]{
                catIds,
                checksIds,
                circleIds,
                fireworksIds,
                glowIds,
                skinIds,
                sunIds,
                sunrayIds,
                thunderIds,
                cartoonIds,
                discoIds,
                dreamIds,
                flowerIds,
                flower2Ids,
                furrIds,
                lizardIds,
                mistIds,
                spikesIds,
                smoothIds,
                stormIds,
                bigIds,
                fbIds};
    }

    /**
     * Fills both tables in the same order, caches the widths, opens the prefs and builds the
     * shared thumbnail layout params. The lint suppression covers a fragment constructor that
     * takes arguments.
     */
    @SuppressLint("ValidFragment")
    public EyeEditorFragment(Context context, int canvasWidth, int screenWidth) {
        // The order of rows sets which button in the category row opens which set. Button 0 shows
        // stormThumbIds[0], and the last button shows frameIds[0].
        categoryThumbIds = new int[][]{
                stormThumbIds,
                smoothThumbIds,
                furrThumbIds,
                lizardThumbIds,
                catThumbIds,
                checksThumbIds,
                circleThumbIds,
                fireworksThumbIds,
                glowThumbIds,
                skinThumbIds,
                sunThumbIds,
                sunrayThumbIds,
                thunderThumbIds,
                cartoonThumbIds,
                discoThumbIds,
                dreamThumbIds,
                flowerThumbIds,
                flower2ThumbIds,
                mistThumbIds,
                spikesThumbIds,
                bigThumbIds,
                frameIds};
        // Must list the lens sets in the same order as categoryThumbIds above. For example, row 3
        // here is lizardIds and row 3 there is lizardThumbIds.
        lensIdsByCategory = new int[][]{
                stormIds,
                smoothIds,
                furrIds,
                lizardIds,
                catIds,
                checksIds,
                circleIds,
                fireworksIds,
                glowIds,
                skinIds,
                sunIds,
                sunrayIds,
                thunderIds,
                cartoonIds,
                discoIds,
                dreamIds,
                flowerIds,
                flower2Ids,
                mistIds,
                spikesIds,
                bigIds,
                fbIds};
        this.context = context;
        // Two separate getSharedPreferences calls on the same private "setting" file. One is kept
        // for reading and the other only for its editor.
        prefs = ((MainWorkingActivity)context)
                .getSharedPreferences(
                        "setting",
                        Context.MODE_PRIVATE);
        prefsEditor = ((MainWorkingActivity)context)
                .getSharedPreferences(
                        "setting",
                        Context.MODE_PRIVATE).edit();
        this.canvasWidth = canvasWidth;
        this.screenWidth = screenWidth;
        thumbnailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so every thumbnail has 2 px at the left and right and 4 px at
        // the top and bottom whatever the screen density.
        thumbnailParams.setMargins(2, 4, 2, 4);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The order matters: findViews must fill the view fields before setupEditor and setupListeners
     * use them. Otherwise each would throw a NullPointerException on the first widget.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_maineyeediting, container, false);
        // Without this call onCreateOptionsMenu is never invoked, and the OK item handled in
        // onOptionsItemSelected would not appear.
        setHasOptionsMenu(true);
        findViews();
        setupEditor();
        setupListeners();
       return rootView;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the default handling, every result is passed unchanged to the host activity's
        // handleResultCode, so this fragment keeps none of it.
        super.onActivityResult(requestCode, resultCode, data);
        ((MainWorkingActivity)context).handleResultCode(requestCode, resultCode, data);
    }

    /**
     * Connects the opacity bar to the preview, the toolbar's navigation icon to closing the host
     * activity, and the back button to leaving the lens panel.
     */
    private void setupListeners() {

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress above 255 is dropped, so the preview keeps the last value at or below
                // 255. For example, 200 is applied and then 300 leaves it at 200.
                if (progress<=255){
                    eyeEditor.setOpacity(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("ONTouch start", "onStart");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("ONTouch stop", "onStop");
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity rather than only popping this fragment;
                // requireNonNull throws if the fragment is already detached.
                Objects.requireNonNull(getActivity()).finish();
            }
        });

        String imageUriArray = prefs.getString("uri_path", "");
        String[] split = imageUriArray.split("!");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reverses CategoryClickListener: the lens panel is hidden and the category
                // row is shown again. The thumbnails stay in lensListLayout until the next
                // category tap clears them.
                lensPanel.setVisibility(View.GONE);
                optionScroll.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Binds each widget field from rootView, so it must run after inflation; each later setup step
     * reads these fields.
     */
    private void findViews() {
        lensLinearLayout = rootView.findViewById(R.id.eyelenc_linear);
        toolbar = rootView.findViewById(R.id.eyeeditingtoolbar);
        opacitySeekBar = rootView.findViewById(R.id.verticalSeekbar);
        editView = rootView.findViewById(R.id.edit_view);
        lensListLayout = rootView.findViewById(R.id.eyelenc);
        optionsLayout = rootView.findViewById(R.id.eyes_lenc_option);
        lensPanel = rootView.findViewById(R.id.relative_eyelenc);
        optionScroll = rootView.findViewById(R.id.horizontal_eyelenc_option);
        backButton = rootView.findViewById(R.id.backbtn);

    }

    private void setupEditor() {
        // Title, colour and icon are set before the toolbar becomes the support action bar, and
        // from then on it hosts the menu built in onCreateOptionsMenu.
        toolbar.setTitle("Eye Color Changer-Lens Photo Editor");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));

        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        ViewGroup.LayoutParams layoutParams = opacitySeekBar.getLayoutParams();
        // The vertical bar is 40% of the screen width tall, cast down to an int. For example, a
        // screenWidth of 1080 gives 432.
        layoutParams.height = (int) (screenWidth * 0.4f);
        opacitySeekBar.setThumbOffset(-1);

        // The preview is canvasWidth wide and 80% of screenWidth tall, so 1080 gives 864. It is
        // built around the host activity's originalBitmap.
        eyeEditor = new LensPreviewView(context, canvasWidth, (int) (screenWidth * 0.8f), ((MainWorkingActivity)getActivity()).originalBitmap);
        // Starts from the bar's current progress so that the preview and the bar agree before the
        // first drag.
        eyeEditor.setOpacity(opacitySeekBar.getProgress());
        // These fields may still be null or 0 when no eye was set before the view was built; a
        // later setLeftEyeBitmap or setRightEyeBitmap call then supplies them.
        eyeEditor.setPrimaryImage(leftEyeBitmap, leftEyeX, leftEyeY);
        eyeEditor.setSecondaryImage(rightEyeBitmap, rightEyeX, rightEyeY);
        // Old children are cleared only when there are two or more. With exactly one child the
        // preview is added next to it.
        if (editView.getChildCount() > 1)
            editView.removeAllViews();
        editView.addView(eyeEditor);
        // The lens panel starts hidden and the category row starts visible. CategoryClickListener
        // and the back button then switch between the two.
        lensPanel.setVisibility(View.GONE);

    // one button per category, showing the category's first thumbnail
    while (currentIndex < categoryThumbIds.length) {


        ImageView img = new ImageView(getActivity());
        img.setBackgroundDrawable(getResources().getDrawable(categoryThumbIds[currentIndex][0]));
        // The tag is the category's row index, and CategoryClickListener reads it back to choose
        // the thumbnails and to build the LensClickListener.
        img.setTag(currentIndex);
        optionsLayout.addView(img, thumbnailParams);
        img.setOnClickListener(new CategoryClickListener());
        // Because currentIndex is never reset, a second onCreateView on the same instance finds it
        // already at categoryThumbIds.length and adds no buttons.
        currentIndex++;
    }

    }

    /**
     * Writes both eyes' mask geometry to files, but only when imageUri is set and the prefs hold
     * true under that URI's string. Otherwise it does nothing.
     */
    void saveLensSettings() {
        if(imageUri != null && prefs.getBoolean(imageUri.toString(), false)) {
           EyeMaskView leftEyeView = ((MainWorkingActivity)context).leftEyeView;
           EyeMaskView rightEyeView = ((MainWorkingActivity)context).rightEyeView;
           // The state is read from the host activity's left EyeMaskView: radius, crop offsets,
           // the eye image's height and then its width, and the centre. The height is passed
           // before the width.
           EditState leftState = new EditState(context,
                   leftEyeView.eyeRadius, leftEyeView.cropLeft, leftEyeView.cropTop,
                   leftEyeView.eyeImage.getHeight(), leftEyeView.eyeImage.getWidth(), leftEyeView.centerX, leftEyeView.centerY);

           // Each of the four corner handles goes through toImageSpace before it is stored, so the
           // saved handles are in the eye view's image coordinates.
           leftState.setHandleOne(leftEyeView.toImageSpace(leftEyeView.topLeftHandle));
           leftState.setHandleTwo(leftEyeView.toImageSpace(leftEyeView.topRightHandle));
           leftState.setHandleThree(leftEyeView.toImageSpace(leftEyeView.bottomLeftHandle));
           leftState.setHandleFour(leftEyeView.toImageSpace(leftEyeView.bottomRightHandle));
             // The file name is the URI string with "left.txt" appended, and the right eye below
             // uses "right.txt". Both names share the same URI prefix.
             leftState.save(imageUri.toString() + "left.txt");

            // The right eye's state is built and saved in the same way from the activity's
            // rightEyeView.
            EditState rightState = new EditState(context,
                    rightEyeView.eyeRadius, rightEyeView.cropLeft, rightEyeView.cropTop,
                    rightEyeView.eyeImage.getHeight(), rightEyeView.eyeImage.getWidth(), rightEyeView.centerX, rightEyeView.centerY);

            rightState.setHandleOne(rightEyeView.toImageSpace(rightEyeView.topLeftHandle));
            rightState.setHandleTwo(rightEyeView.toImageSpace(rightEyeView.topRightHandle));
            rightState.setHandleThree(rightEyeView.toImageSpace(rightEyeView.bottomLeftHandle));
            rightState.setHandleFour(rightEyeView.toImageSpace(rightEyeView.bottomRightHandle));
            rightState.save(imageUri.toString() + "right.txt");

        }
    }

    /**
     * Opens one category's lens panel. The tag of the tapped button picks the row in
     * categoryThumbIds, whose thumbnails fill lensListLayout.
     */
    class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        optionScroll.setVisibility(View.GONE);
            // Thumbnails from the previously opened category are removed first, so the panel only
            // ever shows one category.
            if (lensListLayout.getChildCount() > 0)
                lensListLayout.removeAllViews();
            lensPanel.setVisibility(View.VISIBLE);
            int tag = (Integer) v.getTag();
            // One thumbnail is added per entry in the row. For example, tapping the button tagged
            // 3 (lizardThumbIds) adds three images tagged 0, 1 and 2.
            for (int i = 0; i < categoryThumbIds[tag].length; i++) {
                ImageView img = new ImageView(getActivity());
                img.setBackgroundDrawable(getResources().getDrawable(categoryThumbIds[tag][i]));
                img.setTag(i);
                lensListLayout.addView(img, thumbnailParams);
                // Each listener captures the category index, and the thumbnail's own tag supplies
                // the position within the category.
                img.setOnClickListener(new LensClickListener(tag));
            }
        }

        /**
         * Inner class of CategoryClickListener that turns a thumbnail tap into a lens selection
         * for the category it was built with.
         */
        class LensClickListener implements View.OnClickListener {
            private final int categoryIndex;

            LensClickListener( int tag ) {
                categoryIndex = tag;
            }

            @Override
            public void onClick(View view) {
                // Looks up the full drawable at the same category and position as the tapped
                // thumbnail. For example, category 3 and tag 2 give lizardIds[2], which is
                // lizard_3.
                eyeEditor.setSelectedLens(lensIdsByCategory[categoryIndex][(Integer)view.getTag()]);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This is called only because onCreateView set setHasOptionsMenu(true), and the menu
        // appears in the toolbar installed as the support action bar.
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Log.d("Id","=>"+id);

        // Every item other than menu_ok goes to the default handling.
        if (id != R.id.menu_ok) return super.onOptionsItemSelected(item);

        // The composite is stored in a static field of MainWorkingActivity before SaveViewActivity
        // starts, rather than being put in the intent.
        MainWorkingActivity.selectedBitmap = eyeEditor.compositeBitmap;
        startActivity(new Intent(getActivity(), SaveViewActivity.class));
        // The host activity is finished after the new one is started, so back from the save screen
        // does not return to this editor.
        Objects.requireNonNull(getActivity()).finish();
        return true;
    }

    /**
     * Caches the left eye and its centre so that setupEditor can apply them later. If the preview
     * already exists, it is updated right away.
     */
    void setLeftEyeBitmap(Bitmap bitmap, float centerX, float centerY) {
        leftEyeBitmap = bitmap;
        leftEyeX = centerX;
        leftEyeY = centerY;
        // Skipped before onCreateView has built the preview, and setupEditor then applies the
        // cached values instead.
        if (eyeEditor != null) {

            eyeEditor.setPrimaryImage(bitmap, centerX, centerY);
        }
    }

    /**
     * Same as setLeftEyeBitmap but for the right eye, which goes to the preview's secondary image.
     */
    void setRightEyeBitmap(Bitmap bitmap, float centerX, float centerY) {
        rightEyeBitmap = bitmap;
        rightEyeX = centerX;
        rightEyeY = centerY;
        if (eyeEditor != null) {
            eyeEditor.setSecondaryImage(bitmap, centerX, centerY);
        }
    }
}
