/*
 * Drives MainWorkingActivity and its EyeEditorFragment under Robolectric: the example screen, the
 * pick and crop flow, the face screen with its eye handles, the two eye screens and the lens
 * editor. A static picked-image intent decides whether the screen opens the example image or
 * starts a crop. MainWorkingActivity.selectedBitmap carries the photo and, later, the composite
 * between steps. Pixel checks read the editor's composite, which is filled only when the editor
 * view draws.
 */
package com.seltalia.eyescolorchanger.eyelens;

import static com.seltalia.eyescolorchanger.eyelens.TestSupport.clickNavigation;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.idle;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.pinch;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.render;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seltalia.eyescolorchanger.eyelens.detection.EyeMaskView;
import com.seltalia.eyescolorchanger.eyelens.detection.LensEditView;
import com.seltalia.eyescolorchanger.eyelens.ui.MainScreenActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    // The example image's eyes, in its 600x875 space.
    private static final int LEFT_X = 213, LEFT_Y = 390, RIGHT_X = 372, RIGHT_Y = 387;

    @After
    public void forgetPickedImage() {
        // The field is static and outlives a test. A leftover intent would make the next test's
        // screen start a crop instead of showing the example image.
        MainScreenActivity.pickedImageIntent = null;
    }

    private static MainWorkingActivity exampleScreen() {
        return Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
    }

    private static EyeEditorFragment editorOf(MainWorkingActivity main) {
        // The editor fragment is looked up by its tag rather than by a view id.
        return (EyeEditorFragment) main.getSupportFragmentManager().findFragmentByTag("result_screen_fragment_tag");
    }

    /** The preview's composite after a draw, in the photo's own pixels. */
    private static Bitmap preview(EyeEditorFragment editor) {
        // The composite is produced by drawing, so it is read only after render. The 10x10 size
        // does not change the composite's size.
        render(editor.eyeEditor, 10, 10);
        return editor.eyeEditor.compositeBitmap;
    }

    /** Picks a photo file as the home screen does, then runs the crop that the editor starts. */
    private static MainWorkingActivity cropped(int width, int height) throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A photo of one flat colour is enough here, since only its sizes are checked.
        File photo = TestSupport.jpeg(new File(app.getFilesDir(), "picked.jpg"), width, height, Color.rgb(200, 150, 120));
        MainScreenActivity.pickedImageIntent = new Intent().setData(Uri.fromFile(photo));
        MainWorkingActivity main = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        // With a picked image set, setup starts the cropper for a result, and the request code
        // confirms which request this is.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Runs the real CropImageActivity on the same intent. Its result code and data are then
        // delivered back to main, as Android would after the crop finishes.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return main;
    }

    private static LensEditView faceView(MainWorkingActivity main) {
        return (LensEditView) ((ViewGroup) main.findViewById(R.id.face_detection_view)).getChildAt(0);
    }

    @Test
    public void exampleScreenShowsExampleImageWithBothEyeOverlays() {
        Bitmap shown = preview(editorOf(exampleScreen()));
        // The example image is shown at its own 600 width, the space the eye constants use.
        assertEquals(600, shown.getWidth());
        for (int[] eye : new int[][]{{LEFT_X, LEFT_Y}, {RIGHT_X, RIGHT_Y}}) {
            int pixel = shown.getPixel(eye[0], eye[1]);
            // Blue must pass 150 and be more than twice the red, which the skin tone checked below
            // does not satisfy.
            assertTrue("lens blue over the eye", Color.blue(pixel) > 150 && Color.blue(pixel) > 2 * Color.red(pixel));
        }
        // A point well below the eyes keeps the example image's colour, so the overlays are
        // limited to the eyes.
        assertEquals(Color.rgb(240, 200, 170), shown.getPixel(300, 600));
    }

    @Test
    public void recreatedScreenBuildsOneWorkingEditor() {
        ActivityController<MainWorkingActivity> screen = Robolectric.buildActivity(MainWorkingActivity.class).setup();
        // A recreate must restore the fragment rather than add a second one, and the restored
        // editor must still build all 22 option views.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertEquals(22, editorOf(screen.get()).optionsLayout.getChildCount());
    }

    @Test
    public void cropResultIsDecodedScaledToScreenAndOpensFaceScreen() throws Exception {
        MainWorkingActivity main = cropped(800, 1200);
        // 320 px screen: 800x1200 asks for 213x320, decoded at a sample size of 4.
        assertEquals(200, MainWorkingActivity.selectedBitmap.getWidth());
        assertEquals(300, MainWorkingActivity.selectedBitmap.getHeight());
        // A finished crop switches from the editor frame to the face screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.facedetectionview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.framefragment).getVisibility());
        // The face editor works on the very bitmap the crop produced, not a copy.
        assertSame(MainWorkingActivity.selectedBitmap, faceView(main).renderer.editor.getOriginalBitmap());
    }

    @Test
    public void scaledLoadFitsLongerSideToScreenWidthAndNeverEnlarges() throws Exception {
        MainWorkingActivity main = exampleScreen();
        File wide = TestSupport.jpeg(new File(main.getFilesDir(), "wide.jpg"), 1200, 800, Color.RED);
        Bitmap loaded = main.loadScaledBitmap(Uri.fromFile(wide));
        // The longer side is fitted to the 320 screen: 1200x800 asks for 320x213, and sample size
        // 4 decodes it at 300x200.
        assertEquals(300, loaded.getWidth());
        assertEquals(200, loaded.getHeight());
        File small = TestSupport.jpeg(new File(main.getFilesDir(), "small.jpg"), 100, 50, Color.RED);
        // At 100x50 the image is already smaller than the screen, so it is decoded at full size.
        assertEquals(100, main.loadScaledBitmap(Uri.fromFile(small)).getWidth());
    }

    @Test
    public void editorResultsDecodeOrCropAndIgnoreCancels() throws Exception {
        MainWorkingActivity main = cropped(640, 480);
        EyeEditorFragment editor = editorOf(main);
        Bitmap before = MainWorkingActivity.selectedBitmap;
        Uri other = Uri.fromFile(TestSupport.jpeg(new File(main.getFilesDir(), "other.jpg"), 160, 100, Color.BLUE));

        // Cancelled results for request codes 6 and 3 change nothing and start no activity.
        editor.onActivityResult(6, Activity.RESULT_CANCELED, null);
        editor.onActivityResult(3, Activity.RESULT_CANCELED, new Intent().setData(other));
        assertSame(before, MainWorkingActivity.selectedBitmap);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Request 3 with OK decodes the returned uri directly. It is 160 wide, smaller than the
        // screen, so it keeps its width.
        editor.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(other));
        assertEquals(160, MainWorkingActivity.selectedBitmap.getWidth());

        // Request 1 with OK sends the returned uri to the cropper instead of decoding it.
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(other));
        assertEquals(other, shadowOf(main).getNextStartedActivityForResult().intent.getData());

        // Request 2 needs no data: it crops the uri kept from an earlier result, here other.
        editor.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(other, shadowOf(main).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void faceScreenPlacesHandlesAroundCentreAndTakesDragPanAndPinch() throws Exception {
        LensEditView face = faceView(cropped(800, 1200));
        // No face is found under Robolectric: the handles straddle the centre by a third of the width.
        assertEquals(100 - 200 * .33f / 2, face.renderer.getMinHandleX(), 0.01);
        // No face is found, so the handles are placed around the centre: 200*0.33/2 = 33 gives x
        // of 67 and 133, and y 150 is half the 300 height.
        assertEquals(100 + 200 * .33f / 2, face.renderer.getMaxHandleX(), 0.01);
        assertEquals(150, face.renderer.getMinHandleY(), 0.01);

        // The 200x300 photo is centred in the 320x376 view: its corner is at (60, 38).
        float handleX = 60 + face.renderer.leftHandle.getX(), handleY = 38 + face.renderer.leftHandle.getY();
        // A touch on a handle is consumed, which starts the handle drag.
        assertTrue(touch(face, MotionEvent.ACTION_DOWN, handleX, handleY));
        touch(face, MotionEvent.ACTION_MOVE, handleX + 10, handleY + 10);
        // The photo is drawn at 1:1 in the view, so a 10 px finger move moves the handle 10 photo
        // pixels.
        assertEquals(100 - 200 * .33f / 2 + 10, face.renderer.leftHandle.getX(), 0.01);
        // The magnifier: its white frame is drawn above the finger.
        Bitmap screen = render(face, 320, 376);
        // The magnifier's white frame is drawn offset from the finger, at +58 in x and -60 in y.
        assertEquals(Color.WHITE, screen.getPixel((int) handleX + 10 + 58, (int) handleY + 10 - 60));
        touch(face, MotionEvent.ACTION_UP, handleX + 10, handleY + 10);
        // Lifting the finger releases the handle.
        assertNull(face.renderer.activeHandle);

        // A touch away from the handles pans instead. The centre starts at the view middle (160,
        // 188) and moves with the finger by (+10, -10), to (170, 178).
        touch(face, MotionEvent.ACTION_DOWN, 160, 100);
        touch(face, MotionEvent.ACTION_MOVE, 170, 90);
        assertEquals(170, face.renderer.editor.getCenterX(), 0.01);
        assertEquals(178, face.renderer.editor.getCenterY(), 0.01);

        pinch(face, 160, 200, 150, 300);
        float scale = face.renderer.editor.getScale(), centerX = face.renderer.editor.getCenterX(), centerY = face.renderer.editor.getCenterY();
        // Only the resulting zoom is checked: the scale passes 1.2.
        assertTrue(scale > 1.2f);
        // Zoomed in, the pan follows the finger at the same rate both ways.
        touch(face, MotionEvent.ACTION_DOWN, 160, 100);
        touch(face, MotionEvent.ACTION_MOVE, 190, 130);
        // At scale s, a 30 px drag moves the centre by 30/s, equally in x and y.
        assertEquals(centerX + 30 / scale, face.renderer.editor.getCenterX(), 0.01);
        assertEquals(centerY + 30 / scale, face.renderer.editor.getCenterY(), 0.01);
    }

    @Test
    public void eyeScreensCropAroundHandlesAndTakeIrisMoves() throws Exception {
        MainWorkingActivity main = cropped(800, 1200);
        LensEditView face = faceView(main);
        // f_next leaves the face screen for the two eye screens.
        main.findViewById(R.id.f_next).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.eyedetectionview).getVisibility());
        EyeMaskView left = main.leftEyeView;
        assertSame(left, ((ViewGroup) main.findViewById(R.id.left_eye)).getChildAt(0));
        assertSame(main.rightEyeView, ((ViewGroup) main.findViewById(R.id.right_eye)).getChildAt(0));
        // Each eye crop starts 0.3 of the eye distance to the left of its handle. The left eye
        // uses the minimum handle and the right eye the maximum.
        float distance = face.renderer.getEyeDistances()[0];
        assertEquals(face.renderer.getMinHandleX() - distance * .3f, left.cropLeft, 0.01);
        assertEquals(face.renderer.getMaxHandleX() - distance * .3f, main.rightEyeView.cropLeft, 0.01);

        // The iris centre on screen is the middle of its lid handles' square.
        float x = (left.topLeftHandle.x + left.topRightHandle.x) / 2, y = (left.topLeftHandle.y + left.bottomLeftHandle.y) / 2;
        // The eye image is shown 320 px wide, so a screen distance divided by this scale gives
        // image pixels.
        float scale = 320f / left.eyeImage.getWidth(), centerX = left.getCx();
        assertTrue(touch(left, MotionEvent.ACTION_DOWN, x, y));
        touch(left, MotionEvent.ACTION_MOVE, x + 20, y);
        // A 20 px drag moves the iris 20/scale image pixels, and the lid handles' square recentres
        // 20 screen px to the right.
        assertEquals(centerX + 20 / scale, left.getCx(), 0.01);
        assertEquals(x + 20, (left.topLeftHandle.x + left.topRightHandle.x) / 2, 0.01);
    }

    @Test
    public void eyeMasksBuildNewEditorAndSaveSettingsWhenFlagged() throws Exception {
        MainWorkingActivity main = cropped(800, 1200);
        main.findViewById(R.id.f_next).performClick();
        // A true flag under the image uri in the setting preferences makes the next step write the
        // eye files checked at the end.
        main.getSharedPreferences("setting", 0).edit().putBoolean(main.imageUri.toString(), true).commit();
        EyeEditorFragment first = editorOf(main);
        EyeMaskView left = main.leftEyeView, right = main.rightEyeView;

        main.findViewById(R.id.s_next).performClick();
        // Lets the pending fragment transaction run before the new editor is looked up.
        idle();
        EyeEditorFragment editor = editorOf(main);
        // The eye step replaces the first editor fragment with a new one.
        assertNotSame(first, editor);
        assertEquals(View.VISIBLE, main.findViewById(R.id.framefragment).getVisibility());
        // The eye bitmap is the iris diameter wide, truncated to whole pixels.
        assertEquals((int) (left.eyeRadius * 2), editor.leftEyeBitmap.getWidth());
        // The eye position in the photo is the crop offset plus the iris centre inside the crop.
        assertEquals(left.cropLeft + left.getCx(), editor.leftEyeX, 0.01);
        assertEquals(right.cropTop + right.getCy(), editor.rightEyeY, 0.01);
        for (String eye : new String[]{"left.txt", "right.txt"}) {
            // Each file name is the image uri followed by left.txt or right.txt, with every slash
            // removed.
            assertTrue(main.getFileStreamPath((main.imageUri + eye).replace("/", "")).isFile());
        }
    }

    @Test
    public void categoryThumbnailAppliesLensOfSameRowAndPosition() {
        EyeEditorFragment editor = editorOf(exampleScreen());
        assertEquals(22, editor.optionsLayout.getChildCount());
        // Full opacity makes the preview pixel equal the thumbnail's pixel with nothing blended
        // in.
        editor.opacitySeekBar.setProgress(255);

        editor.optionsLayout.getChildAt(1).performClick();
        // Choosing a category swaps the option strip for the lens panel.
        assertEquals(View.GONE, editor.optionScroll.getVisibility());
        assertEquals(View.VISIBLE, editor.lensPanel.getVisibility());
        assertEquals(11, editor.lensListLayout.getChildCount());
        View thumbnail = editor.lensListLayout.getChildAt(2);
        thumbnail.performClick();
        Bitmap thumb = ((BitmapDrawable) thumbnail.getBackground()).getBitmap();
        // The lens shown over the left eye matches the centre of the tapped thumbnail, the same
        // position in the same row.
        assertEquals(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2), preview(editor).getPixel(LEFT_X, LEFT_Y));

        // The back button restores the option strip.
        editor.backButton.performClick();
        assertEquals(View.VISIBLE, editor.optionScroll.getVisibility());
        assertEquals(View.GONE, editor.lensPanel.getVisibility());
    }

    @Test
    public void verticalSliderSetsOverlayOpacityAndEyeModePicksOverlays() {
        EyeEditorFragment editor = editorOf(exampleScreen());
        // The unedited example image, scaled without filtering to the preview's 600x875, serves as
        // the reference for exact pixel comparisons.
        Bitmap plain = Bitmap.createScaledBitmap(android.graphics.BitmapFactory.decodeResource(
                editor.getResources(), R.drawable.imageexample), 600, 875, false);
        int height = editor.opacitySeekBar.getHeight();
        // The layout gives the vertical bar more height than width.
        assertTrue(height > editor.opacitySeekBar.getWidth());

        // y = height maps to progress 0, so no lens shows and the pixel equals the plain image.
        touch(editor.opacitySeekBar, MotionEvent.ACTION_DOWN, 5, height);
        assertEquals(0, editor.opacitySeekBar.getProgress());
        assertEquals(plain.getPixel(LEFT_X, LEFT_Y), preview(editor).getPixel(LEFT_X, LEFT_Y));

        // y = 0 maps to the maximum, 255.
        touch(editor.opacitySeekBar, MotionEvent.ACTION_MOVE, 5, 0);
        assertEquals(255, editor.opacitySeekBar.getProgress());
        int lens = preview(editor).getPixel(LEFT_X, LEFT_Y);
        assertNotEquals(plain.getPixel(LEFT_X, LEFT_Y), lens);

        // Mode 1 draws only the left lens, 2 only the right lens and 3 both, each with the same
        // colour at its eye.
        editor.eyeEditor.setEyeMode(1);
        assertEquals(lens, preview(editor).getPixel(LEFT_X, LEFT_Y));
        assertEquals(plain.getPixel(RIGHT_X, RIGHT_Y), preview(editor).getPixel(RIGHT_X, RIGHT_Y));
        editor.eyeEditor.setEyeMode(2);
        assertEquals(plain.getPixel(LEFT_X, LEFT_Y), preview(editor).getPixel(LEFT_X, LEFT_Y));
        assertEquals(lens, preview(editor).getPixel(RIGHT_X, RIGHT_Y));
        editor.eyeEditor.setEyeMode(3);
        assertEquals(lens, preview(editor).getPixel(RIGHT_X, RIGHT_Y));
        assertEquals(lens, preview(editor).getPixel(LEFT_X, LEFT_Y));
    }

    @Test
    public void okHandsCompositeToSaveScreenAndArrowClosesEditor() {
        MainWorkingActivity main = exampleScreen();
        EyeEditorFragment editor = editorOf(main);
        // OK puts the composite into the static selectedBitmap, starts the save screen and
        // finishes this screen.
        shadowOf(main).clickMenuItem(R.id.menu_ok);
        assertEquals(SaveViewActivity.class.getName(), TestSupport.started(main));
        assertSame(editor.eyeEditor.compositeBitmap, MainWorkingActivity.selectedBitmap);
        assertTrue(main.isFinishing());

        MainWorkingActivity other = exampleScreen();
        // The toolbar's navigation arrow only finishes the screen.
        clickNavigation(editorOf(other).toolbar);
        assertTrue(other.isFinishing());
    }
}
