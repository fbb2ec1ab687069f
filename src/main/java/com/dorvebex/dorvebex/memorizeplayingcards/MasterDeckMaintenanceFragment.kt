package com.dorvebex.dorvebex.memorizeplayingcards

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.database.Cursor
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.bumptech.glide.signature.ObjectKey

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

class MasterDeckMaintenanceFragment : Fragment() {

	private lateinit var mMasterImage: ImageView
	private lateinit var mMasterWord: EditText
	private lateinit var mMnemonicImage: ImageView
	private lateinit var mMnemonicWord: EditText
	private lateinit var mMasterMaintView: View
	private lateinit var mSeekBar: SeekBar
	private lateinit var mStats: TextView

	private val MAX_WORD_SIZE = 12
	val TRAINING_START_INDEX = 0

	private val galleryReqCode: Int = 1
	private val DECK_POSITION = "deck_position"   // Key to save mCurrentPosition
	private val NULL_RETURNED = "Y"
	private val GALLERY = 1
	private val CAMERA = 2

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setHasOptionsMenu(true)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		mMasterMaintView = inflater.inflate(R.layout.fragment_master_deck_maintenance, container, false)

		setupScreenObjects()
		retrieveMasterDeckData()
		// A saved state is only present when the fragment is being recreated. In that case the
		// saved position replaces the rebuilt deck's first one.
		if (savedInstanceState != null) {
			// The device orientation was changed so grab the current deck position.
			AppDeck.currentPosition = savedInstanceState.getInt(DECK_POSITION)
		}
		displayTheCardImages()

		return mMasterMaintView
	}

	private fun setupScreenObjects() {
		mMasterImage = mMasterMaintView.findViewById(R.id.maint_master_card_iv)
		mMasterWord = mMasterMaintView.findViewById(R.id.maint_master_word_tv)
		mMnemonicImage = mMasterMaintView.findViewById(R.id.maint_mnemonic_card_iv)
		mMnemonicImage.setOnClickListener { showPictureDialog() }
		mMnemonicWord = mMasterMaintView.findViewById(R.id.maint_mnemonic_word_tv)
		// This limits the mnemonic word to MAX_WORD_SIZE (12) characters as it is typed.
		mMnemonicWord.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_WORD_SIZE))
		mStats = mMasterMaintView.findViewById(R.id.maint_stats_tv)

		val back: ImageButton = mMasterMaintView.findViewById(R.id.maint_back_btn)
		back.setOnClickListener { moveBack() }

		val forward: ImageButton = mMasterMaintView.findViewById(R.id.maint_forward_btn)
		forward.setOnClickListener { moveToNext() }

		mSeekBar = mMasterMaintView.findViewById(R.id.maint_deck_position_bar)
		mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			var progress = 0

			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
				this.progress = progress
			}

			override fun onStartTrackingTouch(seekBar: SeekBar) {
				// Nothing to do here.
			}

			override fun onStopTrackingTouch(seekBar: SeekBar) {
				if (progress == 0) {
					moveToMiddle(TRAINING_START_INDEX)
				} else if (progress == mSeekBar.max) {
					moveToEnd()
				} else {
					// Get the new position in the deck and move to that deck position.
					val ratio = progress.toDouble() / mSeekBar.max
					val newPosition = (ratio * AppDeck.deckSize).toInt()
					moveToMiddle(newPosition)
				}
				displayTheCardImages()
			}
		})
	}

	public override fun onSaveInstanceState(savedInstanceState: Bundle) {
		super.onSaveInstanceState(savedInstanceState)
		savedInstanceState.putInt(DECK_POSITION, AppDeck.mCurrentPosition)
	}

	public override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.master_deck_maint_menu, menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.save_master_data -> {
				saveMasterData()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	private fun displayCardImage() {
		val resourceID = resources.getIdentifier(AppDeck.getCardImageName(AppDeck.mCurrentPosition),
			"drawable", activity?.packageName)
		// getIdentifier returns 0 when no drawable has that name. Passing null to Glide makes it
		// show the error image instead.
		val cardImage = if (resourceID == 0) null else resourceID
		val masterGlide = GlideApp.with(this).load(cardImage).error(R.mipmap.ic_no_image).fitCenter()
		masterGlide.into(mMasterImage)
	}

	private fun displayMnemonicImage() {
		// An override file, if one exists, always takes priority over the built-in mnemonic image.
		if (!AppDeck.overrideFileExists(context!!, AppDeck.mCurrentPosition)) {
			val mnemonicImage = AppDeck.getDefaultMnemonicImage(context!!, AppDeck.mCurrentPosition)
			val image = if (mnemonicImage == 0) null else mnemonicImage
			val mnemonicGlide = GlideApp.with(this).load(image)
				.error(R.mipmap.ic_no_image).fitCenter()
			mnemonicGlide.into(mMnemonicImage)
		} else {
			loadOverrideMnemonicImage()
		}
	}

	fun displayTheCardImages() {
		displayCardImage()
		displayMnemonicImage()

		// When the card still uses the master word, the mnemonic field is left blank. Saving it
		// unchanged then stores the reset marker rather than a copy of the master word.
		if (AppDeck.getCardWord(AppDeck.mCurrentPosition) == AppDeck.getMasterCardWord(AppDeck.mCurrentPosition)) {
			mMnemonicWord.setText(null)
			mMasterWord.setText(AppDeck.getMasterCardWord(AppDeck.mCurrentPosition))
		} else {
			mMnemonicWord.setText(AppDeck.getCardWord(AppDeck.mCurrentPosition))
			mMasterWord.setText(AppDeck.getMasterCardWord(AppDeck.mCurrentPosition))
		}

		// Positions are 0-based, so 1 is added for the "n of size" display.
		val current = (AppDeck.mCurrentPosition + 1).toString()
		val size = AppDeck.deckSize.toString()
		mStats.text = getString(R.string.status_text, current, size)
		setSeekBarProgress(mSeekBar)
	}

	private fun setSeekBarProgress(sb: SeekBar) {
		val deckPos = AppDeck.mCurrentPosition.toDouble()
		val deckSize = AppDeck.deckSize.toDouble()
		// This is the reverse of the seek-bar mapping. Position 26 of 52 with max 100 gives
		// progress 50.
		val progressPct = deckPos / deckSize
		val seekPos = sb.max * progressPct
		sb.progress = seekPos.toInt()
	}

	private fun moveToNext() {
		// At the end of the deck the forward button does nothing.
		if (!AppDeck.endOfDeckStatus) {
			AppDeck.incrementPositions()
			displayTheCardImages()
		}
	}

	private fun moveBack() {
		// At the first card the back button does nothing.
		if (AppDeck.mCurrentPosition > TRAINING_START_INDEX) {
			AppDeck.decrementPositions()
			displayTheCardImages()
		}
	}

	fun moveToEnd() {
		AppDeck.moveToEndOfDeck()
		displayTheCardImages()
	}

	fun moveToMiddle(pos: Int) {
		AppDeck.moveToPositionInDeck(pos)
		displayTheCardImages()
	}

	private fun retrieveMasterDeckData() {
		// The master deck is checked only when it isn't loaded yet, but the recall deck is rebuilt
		// every time the view is created.
		if (AppDeck.mMasterDeck == null) {
			AppDeck.validateMasterDeckData(context!!)
		}
		AppDeck.createMasterRecallDeck()
	}

	// Save the mnemonic word and any override image to the Master deck.
	private fun saveMasterData() {
		// If the mnemonic word is not entered then tag it to be re-set to default.
		if (mMnemonicWord.text.toString().isEmpty()) {
			AppDeck.updateOverrideWordArray(AppDeck.mCurrentPosition, AppDeck.NO_OVERRIDE_WORD)
		} else {
			AppDeck.updateOverrideWordArray(AppDeck.mCurrentPosition, mMnemonicWord.text.toString())
		}
		// Save the changes to the Master Deck array.
		AppDeck.updateMasterDeck(context!!)
	}

	private fun showPictureDialog() {
		val pictureDialog = AlertDialog.Builder(context!!, R.style.MyDialogTheme)
		pictureDialog.setTitle(getString(R.string.dialog_title))
		val pictureDialogItems = arrayOf(
			getString(R.string.image_source_gallery),
			getString(R.string.image_source_camera),
			getString(R.string.image_delete_dialog))
		pictureDialog.setItems(pictureDialogItems) { _, which ->
			when (which) {
				0 -> choosePhotoFromGallery()
				1 -> takePhotoFromCamera()
				2 -> deleteImageFromStorage()
			}
		}
		pictureDialog.show()
	}

	private fun choosePhotoFromGallery() {
		// Ask for permission to the gallery folder if it is not granted.
		if (!isStoragePermissionGranted()) {

			when {
				// The order of these checks matters. The rationale case comes first, then the
				// first-ever request, and any other denial shows the redirect dialog without
				// asking again.
				shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) -> {
					val dialogBuilder = AlertDialog.Builder(context!!)
					dialogBuilder.setCancelable(true)
					dialogBuilder.setTitle(getString(R.string.read_perm_rationale_title))
					dialogBuilder.setMessage(getString(R.string.read_perm_rationale_text))
					dialogBuilder.setPositiveButton(android.R.string.yes) { _, _ ->
						requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), galleryReqCode)
					}
					val dialog = dialogBuilder.create()
					dialog.show()
				}
				askReadPermissionFirstTime() -> requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), galleryReqCode)
				else -> {
					val dialogBuilder = AlertDialog.Builder(context!!)
					dialogBuilder.setCancelable(true)
					dialogBuilder.setTitle(getString(R.string.mem_gallery_redirect_title))
					dialogBuilder.setMessage(getString(R.string.mem_gallery_redirect_text))
					dialogBuilder.setPositiveButton(android.R.string.yes) { _, _ ->
					}
					val dialog = dialogBuilder.create()
					dialog.show()
				}
			}
		} else {
			startGalleryApp()
		}
	}

	/*--------------------------------------------------------------------
	This callback is invoked with the user's response to the app's request for permission(s)
	---------------------------------------------------------------------*/
	override fun onRequestPermissionsResult(
		requestCode: Int, thePermissions: Array<out String>, theGrantResults: IntArray) {
		// Only answers to the gallery request are handled here.
		if (requestCode != galleryReqCode) {
			return
		}
		val gotPermission = isStoragePermissionGranted()
		if (gotPermission) {
			startGalleryApp()
		} else {
			Toast.makeText(activity as Context,
				getString(R.string.gallery_no_permission), Toast.LENGTH_SHORT).show()
			return
		}
	}

	private fun startGalleryApp() {
		val galleryIntent = Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
		startActivityForResult(galleryIntent, GALLERY)
	}

	private fun askReadPermissionFirstTime(): Boolean {
		// Check the SharedPreferences to determine if this is the first time requesting the READ permission.
		val key = getString(R.string.mem_gallery_first_time_key)
		val settings: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
		// This reads the flag and clears it in the same call, so it returns true only the first
		// time it is ever asked. Later denials fall through to the redirect dialog.
		val retVal = settings.getBoolean(key, true)
		val editor = settings.edit()
		editor.putBoolean(key, false)
		editor.apply()

		return retVal
	}

	private fun isStoragePermissionGranted(): Boolean {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
		} else {
			// Before Marshmallow, permissions are granted at install time, so there is nothing to
			// check at run time.
			true // Permission not required prior to Marshmallow.
		}
	}

	private fun takePhotoFromCamera() {
		val pm = context!!.packageManager
		val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

		// Ensure there is a camera app available to handle the take picture intent before we create the file.
		if (intent.resolveActivity(pm) != null) {
			var photoFile: File? = null
			try {
				// The target file is created before the camera starts, because the camera app
				// writes straight into it. If this throws, no camera is launched.
				photoFile = AppDeck.getOverrideImageFile(context!!, AppDeck.mCurrentPosition)
			} catch (e: IOException) {
				e.printStackTrace()
			}

			if (photoFile != null) {
				// The FileProvider URI lets the camera app write into the app's private file. The
				// authority string must match the provider declared for the app.
				val photoURI = FileProvider.getUriForFile(context!!,
					"com.dorvebex.dorvebex.memorizeplayingcards.fileprovider", photoFile)
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
				startActivityForResult(intent, CAMERA)
			}
		} else {
			Toast.makeText(activity as Context?, getText(R.string.no_camera), Toast.LENGTH_SHORT).show()
		}
	}

	private fun deleteImageFromStorage() {
		// Reset the mnemonic image to default.
		val doomedImage = AppDeck.getOverrideImageFile(context!!, AppDeck.mCurrentPosition)
		// If there was no override file, nothing is deleted. Either way, the redisplay falls back
		// to the default image because the file is now absent.
		doomedImage.delete()
		displayMnemonicImage()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == GALLERY) {
			if (data != null) {
				val contentURI: Uri? = data.data
				val realPath = getRealPathFromURI(context!!, contentURI)
				try {
					if (contentURI != null) {
						var bitmap = MediaStore.Images.Media.getBitmap(context!!.contentResolver, contentURI)
						// A "Y" result means no file path could be found for the picked image, so
						// the EXIF orientation has to be read from the content stream instead of
						// from a file.
						if (realPath == NULL_RETURNED) {
							val inputStream = context!!.contentResolver.openInputStream(contentURI)
							bitmap = correctOrientationInputStream(inputStream)
						} else {
							val contentFile = File(realPath)
							bitmap = correctOrientation(contentFile, bitmap)
						}
						saveImageToInternalStorage(bitmap)
						Toast.makeText(activity as Context, "Image Saved!", Toast.LENGTH_SHORT).show()
						loadOverrideMnemonicImage()
					}
				} catch (e: IOException) {
					e.printStackTrace()
					Toast.makeText(activity as Context, "Failed!", Toast.LENGTH_SHORT).show()
				}
			}

		} else if (requestCode == CAMERA) {
			// CAMERA request code
			if (reworkCameraImage()) {
				Toast.makeText(activity as Context, "Image Saved!", Toast.LENGTH_SHORT).show()
				loadOverrideMnemonicImage()
			}
		}
	}

	private fun getRealPathFromURI(context: Context, contentUri: Uri?): String {
		// The "Y" result is kept when the URI is null, the provider gives no cursor, no DATA column
		// or no row, or the DATA column is empty or blank.
		var result = NULL_RETURNED
		var cursor: Cursor? = null
		if (contentUri != null) {
			try {
				val proj = arrayOf(MediaStore.Images.Media.DATA)
				cursor = context.contentResolver.query(contentUri, proj, null, null, null) ?: return result
				val columnIndex: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
				if (columnIndex < 0 || !cursor.moveToFirst()) return result
				val mediaPath: String? = cursor.getString(columnIndex)
				// If there is a path then return it.
				if (!(mediaPath == null || mediaPath.isBlank())) {
					result = cursor.getString(columnIndex)
				}
			} finally {
				// If cursor is not null then close it.
				cursor?.close()
			}
		}
		return result
	}

	private fun loadOverrideMnemonicImage() {
		try {
			val overrideImage = AppDeck.getOverrideImageFile(context!!, AppDeck.mCurrentPosition)
			val mnemonicGlide = GlideApp.with(this).load(overrideImage)
				.error(R.mipmap.ic_no_image)
				.fitCenter()
				.signature(ObjectKey(overrideImage.lastModified()))

			mnemonicGlide.into(mMnemonicImage)
		} catch (e: FileNotFoundException) {
			e.printStackTrace()
		}
	}

	/** Method to read the image taken by the camera, rotate it according to its EXIF
	 * orientation, scale it down and write it back to the same file. */
	private fun reworkCameraImage(): Boolean {
		val saveFile: File
		var myBitmap: Bitmap?
		try {
			saveFile = AppDeck.getOverrideImageFile(context!!, AppDeck.mCurrentPosition)
			myBitmap = FileInputStream(saveFile).use { BitmapFactory.decodeStream(it) }
		} catch (e: FileNotFoundException) {
			e.printStackTrace()
			return false
		}
		myBitmap = correctOrientation(saveFile, myBitmap!!)

		// Scaling to a width of 200 keeps the aspect ratio. For example, a 4000x3000 photo becomes
		// 200x150.
		val bitmapSmall: Bitmap? = getProportionalBitmap(myBitmap, 200, "x")

		try {
			val fos = FileOutputStream(saveFile)
			bitmapSmall?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
			fos.flush()
			fos.close()
		} catch (e: IOException) {
			e.printStackTrace()
			return false
		}
		return true
	}

	/** This method scales the bitmap to a width of 200 pixels and writes it
	 * to the override image file of the current card in internal storage.
	 */
	private fun saveImageToInternalStorage(myBitmap: Bitmap): Uri {
		val path = AppDeck.getOverrideImageDir(context!!)
		val dir = File(path)
		// The override folder may not exist yet on first use, so it is created before the file is
		// written.
		if (!dir.exists()) {
			dir.mkdirs()
		}
		val bitmapSmall: Bitmap? = getProportionalBitmap(myBitmap, 200, "x")
		val overrideImage = AppDeck.getOverrideImageFile(context!!, AppDeck.mCurrentPosition)

		try {
			val fos = FileOutputStream(overrideImage)
			// Quality 100 is the highest JPEG setting. The image is already small after scaling.
			bitmapSmall?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
			fos.flush()
			fos.close()
		} catch (e: IOException) {
			e.printStackTrace()
			throw e // the caller shows "Failed!" rather than "Image Saved!"
		}
		return Uri.parse(overrideImage.absolutePath)
	}

	/** This method takes a Bitmap image and the actual pixel size for an X (width) or Y (height)
	 * and calculates the corresponding value for the other axis so the ratio of the image
	 * remains unchanged.  It returns a bitmap of the reduced size.
	 */
	private fun getProportionalBitmap(bitmap: Bitmap?, newDimensionXorY: Int, s: String): Bitmap? {

		if (bitmap != null) {
			// Any axis other than "x" or "y" returns the bitmap unscaled. A null bitmap gives
			// null.
			when (s.lowercase(Locale.ROOT)) {
				"x" -> return Bitmap.createScaledBitmap(bitmap, newDimensionXorY,
					(newDimensionXorY.toFloat() / bitmap.width * bitmap.height).toInt(), true)
				"y" -> return Bitmap.createScaledBitmap(bitmap,
					(newDimensionXorY.toFloat() / bitmap.height * bitmap.width).toInt(), newDimensionXorY, true)
			}
			return bitmap
		} else {
			return null
		}
	}

	/** This method takes a saved File that has already been read into bitmap format and rotates it so
	 * it is properly oriented when read into a bitmap again. */
	private fun correctOrientation(file: File, myBitmap: Bitmap): Bitmap {
		var newBitmap = myBitmap
		try {
			val exif = ExifInterface(file.path)
			val orientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)
			val degrees: Int = exifToDegrees(orientation)
			val matrix = Matrix()
			// exifToDegrees maps every value other than 90, 180 and 270 to 0, so mirrored
			// orientations get no rotation. With 0 degrees the matrix stays identity and the
			// bitmap is copied as is.
			if (orientation != 0) {
				matrix.preRotate(degrees.toFloat())
			}
			newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.width, newBitmap.height, matrix, true)
		} catch (e: IOException) {
			e.printStackTrace()
		}
		return newBitmap
	}

	/** This method takes an InputStream that has been read into bitmap format and rotates it so
	 * it is properly oriented when saved as a file. */
	private fun correctOrientationInputStream(inputStream: InputStream?): Bitmap {
		// Decoding consumes the stream, so its bytes are read once and closed, then decoded and
		// searched for the EXIF orientation separately.
		val bytes = inputStream!!.use { it.readBytes() }
		var myBitmap: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
		try {
			val exif = ExifInterface(bytes.inputStream())
			val orientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)
			val degrees: Int = exifToDegrees(orientation)
			val matrix = Matrix()
			if (orientation != 0) {
				matrix.preRotate(degrees.toFloat())
			}
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.width, myBitmap.height, matrix, true)
		} catch (e: IOException) {
			e.printStackTrace()
		}
		return myBitmap
	}

	/** This method is used by the correct Orientation methods to return the correct rotation. */
	private fun exifToDegrees(exifOrientation: Int): Int {
		return when (exifOrientation) {
			ExifInterface.ORIENTATION_ROTATE_90 -> { 90 }
			ExifInterface.ORIENTATION_ROTATE_180 -> { 180 }
			ExifInterface.ORIENTATION_ROTATE_270 -> { 270 }
			else -> 0
		}
	}
}
