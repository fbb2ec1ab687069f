/*
 * Robolectric tests of the master deck maintenance screen. They cover saving a card's mnemonic
 * word and reading it back in training, and taking a picture from the gallery or the camera to
 * store as the card's override image. They also cover deleting that image and the gallery's
 * read-permission flow. Helpers drive the picture dialog, wait for Glide to replace the image
 * shown, and answer the permission request by feeding a result back to the activity. Test pictures
 * are 400×300 bitmaps, so the stored file's size shows the scaling applied.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.onIo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MasterDeckTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    /**
     * Builds the maintenance screen, which opens on card 0.
     */
    private fun start() = Robolectric.buildActivity(MasterDeckMaintenance::class.java).setup().get()

    /**
     * Reads the stored master deck's override words, in which |NULL| marks a card with no
     * override.
     */
    private fun storedWords() = Utils.convertStringToArray(onIo { AppDeck.repository.getTheMasterDeck() }!!.overrideWordArray)

    /** The word training shows for the card at [position], read from the stored master deck. */
    private fun trainingWord(position: Int): String {
        // Clearing the in-memory master deck makes training load it from storage, so the word
        // checked is the saved one.
        AppDeck.mMasterDeck = null
        val training = Robolectric.buildActivity(CardImageTrainingActivity::class.java).setup().get()
        // Each forward click moves one card, so position clicks reach that card.
        repeat(position) { training.findViewById<View>(R.id.forward_btn).performClick() }
        return training.findViewById<TextView>(R.id.next_card_word_tv).text.toString()
    }

    /** Taps the mnemonic image and picks an item of the picture dialog. */
    private fun pickPictureItem(activity: Activity, item: Int) {
        activity.findViewById<View>(R.id.maint_mnemonic_card_iv).performClick()
        idleMain()
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // Falls back to the list itself when the row view has not been laid out, because the click
        // is identified by its position and id.
        list.performItemClick(list.getChildAt(item) ?: list, item, item.toLong())
        idleMain()
    }

    /** The centre pixel of the mnemonic image, once Glide has replaced the image shown before. */
    private fun mnemonicPixel(activity: Activity, before: Any? = null): Pair<Drawable, Int> {
        val view = activity.findViewById<ImageView>(R.id.maint_mnemonic_card_iv)
        val deadline = System.currentTimeMillis() + 5000
        // Glide loads images asynchronously, so this polls for up to 5 seconds, idling the main
        // looper, until a drawable other than before is set.
        while ((view.drawable == null || view.drawable === before) && System.currentTimeMillis() < deadline) {
            idleMain(); Thread.sleep(20)
        }
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // The centre pixel is compared so that the default and picked pictures can be told apart.
        return view.drawable to bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    /** Answers the system's permission dialog the way the user would. */
    private fun answer(activity: Activity, granted: Boolean) {
        // Robolectric records the permission request as a started activity whose extras carry the
        // permission names.
        val request = shadowOf(activity).nextStartedActivity
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Granting in the shadow application also makes later permission checks pass, not only
        // this result.
        if (granted) shadowOf(app).grantPermissions(*names)
        val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Returns the same names with one result per name, in the form the system permission
        // dialog uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        idleMain()
    }

    @Test
    fun aMnemonicWordIsSavedAndShownInTrainingAndAnEmptyWordResetsIt() {
        val maint = start()
        // Forward moves from card 0 to card 1, whose master word is Saw.
        maint.findViewById<View>(R.id.maint_forward_btn).performClick()
        assertEquals("Saw", maint.findViewById<TextView>(R.id.maint_master_word_tv).text.toString())
        assertEquals("2 of 52", maint.findViewById<TextView>(R.id.maint_stats_tv).text.toString())
        val word = maint.findViewById<EditText>(R.id.maint_mnemonic_word_tv)
        assertEquals("", word.text.toString())
        word.setText("Sawmillworkers") // cut to 12 characters
        shadowOf(maint).clickMenuItem(R.id.save_master_data)
        // Card 0 was not touched, so it keeps the |NULL| marker, while card 1 holds the word cut
        // to 12 characters.
        assertEquals(listOf("|NULL|", "Sawmillworke"), storedWords().take(2))
        assertEquals("Sawmillworke", trainingWord(1))

        // A new maintenance screen reads the stored word back into the edit field.
        val again = start()
        again.findViewById<View>(R.id.maint_forward_btn).performClick()
        val shown = again.findViewById<EditText>(R.id.maint_mnemonic_word_tv)
        assertEquals("Sawmillworke", shown.text.toString())
        // Saving an empty word stores |NULL| again, so training falls back to the master word.
        shown.setText("")
        shadowOf(again).clickMenuItem(R.id.save_master_data)
        assertEquals("|NULL|", storedWords()[1])
        assertEquals("Saw", trainingWord(1))
    }

    @Test
    fun aGalleryImageBecomesTheCardsImageUntilDeleted() {
        // Granting up front lets the pick go straight to the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val maint = start()
        // The default image's pixel, taken before any pick.
        val default = mnemonicPixel(maint)
        // Item 0 of the picture dialog is the gallery.
        pickPictureItem(maint, 0)
        val pick = shadowOf(maint).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)

        val gallery = maint.contentResolver // the host's media store holds the picture picked
        // Inserts a media row so a query returns a DATA path, then writes a real PNG at that path
        // and serves it as the uri's stream.
        val picture = gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "boat.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!
        val path = File(gallery.query(picture, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }).apply { parentFile!!.mkdirs() }
        path.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(gallery).registerInputStreamSupplier(picture) { path.inputStream() }
        shadowOf(maint).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture))
        val file = AppDeck.getOverrideImageFile(app, 0)
        // The 400-wide picture is stored 200 wide.
        assertEquals(200, BitmapFactory.decodeFile(file.path).width)
        assertEquals("Image Saved!", ShadowToast.getTextOfLatestToast())
        val picked = mnemonicPixel(maint, default.first)
        assertNotEquals(default.second, picked.second)

        // Item 2 deletes the override image, and the view returns to the default picture.
        pickPictureItem(maint, 2)
        assertFalse(file.exists())
        assertEquals(default.second, mnemonicPixel(maint, picked.first).second)
    }

    @Test
    fun aGalleryImageWithoutAFilePathIsSavedTurnedByItsExifOrientation() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val maint = start()
        pickPictureItem(maint, 0)
        val pick = shadowOf(maint).nextStartedActivity
        val photo = File(app.cacheDir, "picked.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() } // turned 90°
        val uri = Uri.parse("content://picker/picked.jpg") // its row has no DATA column
        shadowOf(maint.contentResolver).setCursor(uri, RoboCursor().apply { setColumnNames(listOf("_display_name")); setResults(arrayOf(arrayOf("picked.jpg"))) })
        shadowOf(maint.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        shadowOf(maint).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        val file = AppDeck.getOverrideImageFile(app, 0)
        // Orientation 6 turns the 400×300 picture into 300×400. Scaling to width 200 gives a
        // height of 400 × 200 / 300 = 266.67, stored as 266.
        assertEquals(listOf(200, 266), BitmapFactory.decodeFile(file.path).let { listOf(it.width, it.height) })
    }

    @Test
    fun aCameraPhotoIsWrittenToTheCardsFileThenScaled() {
        val maint = start()
        // Item 1 is the camera. With no app that handles image capture, the screen only shows a
        // toast.
        pickPictureItem(maint, 1)
        assertEquals("No camera is available", ShadowToast.getTextOfLatestToast())
        // Registers a camera activity so that the capture intent resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        pickPictureItem(maint, 1)
        val capture = shadowOf(maint).nextStartedActivity
        // The camera is told to write through a FileProvider uri that maps to the override image
        // file of card index 0.
        assertEquals("content://com.dorvebex.dorvebex.memorizeplayingcards.fileprovider/mnemonic_images/mnemonic_0.jpg",
            capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString())
        val file = AppDeck.getOverrideImageFile(app, 0) // where the camera writes through that uri
        file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // When the result arrives, the file is read back and scaled: 400×300 becomes 200×150,
        // keeping the aspect ratio.
        shadowOf(maint).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(listOf(200, 150), BitmapFactory.decodeFile(file.path).let { listOf(it.width, it.height) })
        assertEquals("Image Saved!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theGalleryAsksForReadPermissionFirstThenAfterARationale() {
        val maint = start()
        pickPictureItem(maint, 0)
        // Denying the first request shows a toast and opens no picker.
        answer(maint, granted = false)
        assertEquals("No permission to read the gallery", ShadowToast.getTextOfLatestToast())
        pickPictureItem(maint, 0) // asked once already: the user is sent to the system settings
        val refused = ShadowDialog.getLatestDialog()
        assertEquals("Gallery permission refused",
            refused.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        refused.dismiss()

        // With the rationale flag set, the screen first shows an explanation dialog whose positive
        // button sends a new request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        pickPictureItem(maint, 0)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        // Granting this time opens the gallery picker.
        answer(maint, granted = true)
        assertEquals(Intent.ACTION_PICK, shadowOf(maint).nextStartedActivity.action)
    }
}
