/*
 * Runs the app's document flows end to end under Robolectric, from the Home screen through the
 * activities and fragments that create, import, view and convert files. Each test logs in with
 * home(), drives a menu with chooseSendSource or openMyFilesRow, builds the activity that Home
 * started from its recorded intent, and hands that activity's result back with receiveResult on
 * the same request so that Home handles it as a real reply. Results are checked on the send
 * screen, in the shared data folder and in PDFs read back with iText. The gallery test also
 * registers MediaImages, so the picture list comes from the files written into DCIM.
 */
package com.fenrinor.faxpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.faxpro.activities.AndroidExplorer;
import com.fenrinor.faxpro.activities.HomeActivity;
import com.fenrinor.faxpro.activities.NewTextFileActivity;
import com.fenrinor.faxpro.activities.PhotoGalleryActivity;
import com.fenrinor.faxpro.fragments.FragmentImageView;
import com.fenrinor.faxpro.fragments.FragmentSendFax;
import com.fenrinor.faxpro.pdfview.ChooseFileActivity;
import com.fenrinor.faxpro.pdfview.PdfPagesProvider;
import com.fenrinor.faxpro.pojo.ListItemVo;
import com.fenrinor.faxpro.pojo.PhotoGalleryVO;
import com.fenrinor.faxpro.utils.Tags;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents (issue 5): new text files, My Files' view and edit, the file browser, camera and
 * gallery images, files handed in by other apps, and the PDF and image viewers.
 */
public class DocumentsTest extends FaxTestCase {

    /**
     * Send-menu item 1 opens the editor in create mode. Saving with text but no name raises an
     * alert and keeps the editor open. Once a name is set, saving writes notes.txt into the data
     * folder and finishes with RESULT_OK. Home then shows a one-page send screen whose PDF
     * contains the typed text.
     */
    @Test
    public void newTextFileIsConvertedAndOfferedForFaxing() throws Exception {
        HomeActivity home = home();
        Intent request = chooseSendSource(home, 1);
        assertEquals(NewTextFileActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Tags.TextFileCreate, request.getStringExtra(Tags.TextFileOption));

        NewTextFileActivity editor = Robolectric.buildActivity(NewTextFileActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.activity_new_text_file_edittext_text)).setText("Hello fax");
        editor.findViewById(R.id.activity_new_text_file_textview_save).performClick();
        // The name is checked although text is present, so this alert is about the name alone, and
        // the editor must not finish.
        assertEquals("Please enter a file name.", latestAlertMessage());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.activity_new_text_file_edittext_name)).setText("notes");
        editor.findViewById(R.id.activity_new_text_file_textview_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Hello fax", FileUtils.readFileToString(new File(dataFolder(), "notes.txt"), Charset.defaultCharset()));

        // Passing the same request intent lets Home match the result to the editor it started.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        FragmentSendFax send = sendScreen(home);
        assertEquals("1", pages(home));
        assertEquals("notes.txt", ReflectionHelpers.getField(send, "mFileName"));
        // The converted PDF sits in a hidden folder under external storage, named by
        // Tags.strFname, not in the data folder beside notes.txt.
        File pdf = new File(Environment.getExternalStorageDirectory() + "/FaxPro/.hiddenpdf/" + Tags.strFname);
        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Hello fax"));
        reader.close();
    }

    /**
     * My Files row item 1 opens the file read-only: the text shows in a TextView, and both the
     * edit field and the save button are GONE. Item 3 opens it for editing with the stored text
     * preloaded. Whitespace-only input counts as empty, so "  " is refused and only "final text"
     * reaches the file.
     */
    @Test
    public void storedTextFileIsViewedAndEditedFromMyFiles() throws Exception {
        File notes = new File(dataFolder(), "notes.txt");
        FileUtils.writeStringToFile(notes, "first draft", Charset.defaultCharset());
        HomeActivity home = home();

        openMyFilesRow(home, "notes.txt", 1);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(NewTextFileActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Tags.TextFileView, view.getStringExtra(Tags.TextFileOption));
        assertEquals("notes.txt", view.getStringExtra(Tags.TextFilePath));
        NewTextFileActivity viewer = Robolectric.buildActivity(NewTextFileActivity.class, view).setup().get();
        assertEquals("first draft", text((TextView) viewer.findViewById(R.id.activity_new_text_file_textview_text)));
        assertEquals(View.GONE, viewer.findViewById(R.id.activity_new_text_file_edittext_text).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.activity_new_text_file_textview_save).getVisibility());

        openMyFilesRow(home, "notes.txt", 3);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Tags.TextFileEdit, edit.getStringExtra(Tags.TextFileOption));
        NewTextFileActivity editor = Robolectric.buildActivity(NewTextFileActivity.class, edit).setup().get();
        EditText field = editor.findViewById(R.id.activity_new_text_file_edittext_text);
        assertEquals("first draft", text(field));
        field.setText("  ");
        editor.findViewById(R.id.activity_new_text_file_textview_save).performClick();
        assertEquals("Please enter some text.", latestAlertMessage());
        assertFalse(editor.isFinishing());
        field.setText("final text");
        editor.findViewById(R.id.activity_new_text_file_textview_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("final text", FileUtils.readFileToString(notes, Charset.defaultCharset()));
    }

    /**
     * The import button shows only once My Files is selected. It opens AndroidExplorer at the root
     * of external storage. Entering "Docs/" and picking report.pdf finishes the browser with
     * RESULT_OK. Home then copies the file byte for byte into the data folder and lists it.
     */
    @Test
    public void browsedFileIsImportedIntoMyFiles() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        File report = new File(docs, "report.pdf");
        writePdf(report, 1);
        HomeActivity home = home();
        home.findViewById(R.id.fragment_home_imageview_my_files).performClick();
        View importPdf = home.findViewById(R.id.fragment_home_textview_import_pdf);
        assertEquals(View.VISIBLE, importPdf.getVisibility());
        importPdf.performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AndroidExplorer.class.getName(), request.getComponent().getClassName());

        AndroidExplorer explorer = Robolectric.buildActivity(AndroidExplorer.class, request).setup().get();
        ListView files = explorer.findViewById(R.id.activity_android_explorer_listview_files);
        clickRow(files, "Docs/");
        // Inside a folder, position 0 holds "..", the row for going back up, and folders are
        // listed with a trailing slash, as in "Docs/".
        assertEquals("..", files.getItemAtPosition(0));
        clickRow(files, "report.pdf");
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());

        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        File copy = new File(dataFolder(), "report.pdf");
        assertArrayEquals(FileUtils.readFileToByteArray(report), FileUtils.readFileToByteArray(copy));
        assertTrue(rowNames(home.findViewById(R.id.fragment_home_listview)).contains("report.pdf"));
    }

    /**
     * Send-menu item 0 asks for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri. The test plays the
     * camera by writing a 120x80 JPEG to that path and returns no data intent. Home must then find
     * the photo by the Uri it chose itself, move it into the data folder, and open a one-page send
     * screen.
     */
    @Test
    public void cameraPhotoIsSavedAndOfferedForFaxing() throws Exception {
        HomeActivity home = home();
        Intent request = chooseSendSource(home, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), 120, 80);

        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        FragmentSendFax send = sendScreen(home);
        File photo = new File(send.getArguments().getString(context.getString(R.string.file_path)));
        // Canonical paths are compared so that a symlinked or differently spelled external-storage
        // path still matches the data folder.
        assertEquals(dataFolder().getCanonicalFile(), photo.getParentFile().getCanonicalFile());
        // A width of 120 shows that the saved image is the captured picture and not a scaled copy.
        assertEquals(120, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertEquals("1", pages(home));
    }

    /**
     * The gallery is first left with nothing ticked, which must give the "Please select images."
     * toast and no new fragment. It is then opened again with positions 0 and 2 ticked. These map
     * to a.jpg and c.jpg because MediaImages sorts the DCIM files. Home turns the two images into
     * a two-page PDF in the data folder.
     */
    @Test
    public void galleryImagesBecomeOnePdfPagePerImage() throws Exception {
        String a = writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 300, 200);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), 200, 300);
        String c = writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/c.jpg"), 100, 100);
        // Registering under MediaStore.AUTHORITY routes the gallery's media queries to
        // MediaImages.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        // Every thumbnail request returns the same 96x96 bitmap, so the grid can draw without real
        // thumbnail files.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        HomeActivity home = home();
        Intent request = chooseSendSource(home, 2);
        assertEquals(PhotoGalleryActivity.class.getName(), request.getComponent().getClassName());
        // No positions are passed here, so Done is pressed with nothing selected.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, pickFromGallery(request));
        assertEquals("Please select images.", ShadowToast.getTextOfLatestToast());
        assertNull(home.getCurrentFragment());

        request = chooseSendSource(home, 2);
        // Of the sorted files a.jpg, b.jpg and c.jpg, positions 0 and 2 select a.jpg and c.jpg, in
        // that order.
        Intent picked = pickFromGallery(request, 0, 2);
        ArrayList<PhotoGalleryVO> images = picked.getParcelableArrayListExtra(Tags.GallaryArrayList);
        assertEquals(a, images.get(0).getStrImagePath());
        assertEquals(c, images.get(1).getStrImagePath());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, picked);
        FragmentSendFax send = sendScreen(home);
        File pdf = new File(send.getArguments().getString(context.getString(R.string.file_path)));
        assertEquals(dataFolder().getCanonicalFile(), pdf.getParentFile().getCanonicalFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        reader.close();
        assertEquals("2", pages(home));
    }

    /**
     * Home is started by an ACTION_VIEW intent carrying a file Uri, as another app would send. The
     * file is copied into the data folder, and confirming the alert opens a send screen with its 2
     * pages.
     */
    @Test
    public void fileFromAnotherAppIsImportedAndFaxed() throws Exception {
        File letter = new File(Environment.getExternalStorageDirectory(), "Download/letter.pdf");
        writePdf(letter, 2);
        // Called only for its side effect, which creates the data folder before Home starts.
        dataFolder();
        logIn("dora@example.com", "secret1", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(letter))).setup().get();
        idle();
        assertArrayEquals(FileUtils.readFileToByteArray(letter),
                FileUtils.readFileToByteArray(new File(dataFolder(), "letter.pdf")));
        assertEquals("Do you want to fax the imported file?", latestAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sendScreen(home);
        assertEquals("2", pages(home));

        // A file inside the app's own data directory, even through "..", is neither copied nor offered.
        File appData = new File(home.getApplicationInfo().dataDir);
        File secret = new File(appData, "files/secret.pdf");
        writePdf(secret, 1);
        // For example, with a parent of /data/data and a folder named app, this becomes
        // /data/data/x/../app/files/secret.pdf. That resolves to the same file as
        // appData/files/secret.pdf, so a plain prefix check on the unresolved path would not catch
        // it.
        File sneaky = new File(appData.getParent() + "/x/../" + appData.getName() + "/files/secret.pdf");
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(sneaky))).setup();
        idle();
        // assertNotEquals also passes when no alert exists at all, since latestAlertMessage then
        // returns null.
        assertNotEquals("Do you want to fax the imported file?", latestAlertMessage());
        assertFalse(new File(dataFolder(), "secret.pdf").exists());
    }

    /**
     * Row item 1 routes by file type. two.pdf starts ChooseFileActivity with its name in the
     * intent_FileName extra. "photo" has no extension, but it is shown in FragmentImageView with
     * the bitmap decoded at its full 90-pixel width and its name as the title.
     */
    @Test
    public void myFilesOpenPdfViewerAndImageView() throws Exception {
        writePdf(new File(dataFolder(), "two.pdf"), 2);
        writeJpeg(new File(dataFolder(), "photo"), 90, 60); // a name without a dot
        HomeActivity home = home();

        openMyFilesRow(home, "two.pdf", 1);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseFileActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("two.pdf", viewer.getStringExtra(context.getString(R.string.intent_FileName)));

        openMyFilesRow(home, "photo", 1);
        idle();
        assertTrue(home.getCurrentFragment() instanceof FragmentImageView);
        assertEquals("photo", text(home.getmMyTextViewTitle()));
        ImageView image = home.findViewById(R.id.fragment_imageview_show_image);
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /**
     * ChooseFileActivity builds one row per PDF page. Each row's bitmap is
     * PdfPagesProvider.PAGE_WIDTH wide, and its height follows the A4 ratio of 842 by 595 points,
     * which iText's default Document uses. A name with no matching file in the data folder gives a
     * "File not found" toast and finishes the activity.
     */
    @Test
    public void pdfViewerShowsEveryPageAndRefusesMissingFile() throws Exception {
        writePdf(new File(dataFolder(), "two.pdf"), 2);
        ChooseFileActivity viewer = Robolectric.buildActivity(ChooseFileActivity.class,
                viewerIntent("two.pdf")).setup().get();
        ListView pages = viewer.findViewById(R.id.activity_choose_file_listview_pages);
        assertEquals(2, pages.getCount());
        // Rows are populated before and after idle(), so the children checked below are the ones
        // built once posted work has run.
        shadowOf(pages).populateItems();
        idle();
        shadowOf(pages).populateItems();
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pages.getChildAt(i);
            Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
            assertEquals(PdfPagesProvider.PAGE_WIDTH, bitmap.getWidth());
            // Integer division, as in the check: a PAGE_WIDTH of 1190 would need a height of 1190
            // * 842 / 595 = 1684.
            assertEquals(PdfPagesProvider.PAGE_WIDTH * 842 / 595, bitmap.getHeight());
        }

        ChooseFileActivity missing = Robolectric.buildActivity(ChooseFileActivity.class,
                viewerIntent("gone.pdf")).setup().get();
        assertEquals("File not found: gone.pdf", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    /** Home for a logged-in user, its start-up requests answered. */
    private HomeActivity home() {
        // Logging in first stores the saved login, so Home opens for a logged-in user. idle() then
        // delivers the replies to Home's start-up requests.
        logIn("dora@example.com", "secret1", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Picks an item of the send menu and returns the intent Home started for its result. */
    private static Intent chooseSendSource(HomeActivity home, int item) {
        // The send button shows a list dialog. The item index picks the source: 0 is the camera, 1
        // a new text file, 2 the gallery.
        home.findViewById(R.id.fragment_home_imageview_send_fax).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // getNextStartedActivityForResult removes the recorded start, so each call returns the
        // next request Home made.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** Shows My Files, taps the file's row and picks an item of its menu. */
    private static void openMyFilesRow(HomeActivity home, String name, int item) {
        // The My Files button is clicked on every call, so the list shows files and not faxes even
        // if another view was on screen.
        home.findViewById(R.id.fragment_home_imageview_my_files).performClick();
        clickRow((ListView) home.findViewById(R.id.fragment_home_listview), name);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Looks a row up by its displayed name, not its position. If the name is missing, the test
     * fails with the names that are present.
     */
    private static void clickRow(ListView list, String name) {
        // The rows must be populated before a click on a position can reach its row view.
        shadowOf(list).populateItems();
        int position = rowNames(list).indexOf(name);
        if (position < 0) {
            fail(name + " not among " + rowNames(list));
        }
        shadowOf(list).performItemClick(position);
    }

    /** The names of a My Files list or of the browser's rows. */
    private static ArrayList<String> rowNames(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // ListItemVo rows give their file name, and browser rows give their string form, such
            // as "Docs/" or "..".
            names.add(item instanceof ListItemVo ? ((ListItemVo) item).getmFile().getName() : String.valueOf(item));
        }
        return names;
    }

    /** The send screen Home shows now, its page count delivered. */
    private static FragmentSendFax sendScreen(HomeActivity home) {
        // idle() comes first so that pending fragment transactions and posted results take effect
        // before the current fragment is read.
        idle();
        Fragment fragment = home.getCurrentFragment();
        // Failure messages show what fragment is on screen instead, or "null".
        assertTrue(String.valueOf(fragment), fragment instanceof FragmentSendFax);
        return (FragmentSendFax) fragment;
    }

    private static String pages(HomeActivity home) {
        // Reads the total-page label of the send screen in its displayed form, such as "2".
        return text((TextView) home.findViewById(R.id.fragment_send_fax_textview_total_page));
    }

    /** Opens the gallery as Home asks, ticks the pictures at the positions, presses Done: its result. */
    private static Intent pickFromGallery(Intent request, int... positions) {
        // With no positions, Done is pressed with nothing ticked. After the pause-to-resume cycle,
        // every managed cursor must still be open, and the grid must show the three DCIM pictures.
        // The result intent returned is what Home receives.
        ActivityController<PhotoGalleryActivity> controller = Robolectric.buildActivity(PhotoGalleryActivity.class, request).setup();
        idle();
        // The user looks into another app and comes back. Android then requeries the cursors the
        // activity manages, which a closed one does not survive.
        controller.pause().stop().restart().start().resume();
        PhotoGalleryActivity gallery = controller.get();
        // A managed cursor closed by the activity would fail here, because the restart above
        // requeries it.
        for (Cursor managed : shadowOf(gallery).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }
        GridView grid = gallery.findViewById(R.id.gridview_as_image_gridview);
        assertEquals(3, grid.getCount());
        shadowOf(grid).populateItems();
        for (int position : positions) {
            // Each position's checkbox is clicked once, so passing the same position twice would
            // untick it again.
            grid.getChildAt(position).findViewById(R.id.row_multiphoto_checkbox).performClick();
        }
        gallery.findViewById(R.id.gridview_as_image_grid_button_done).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        return shadowOf(gallery).getResultIntent();
    }

    /** The media store's pictures, as the test registers them: the files in DCIM by name, _id from 1. */
    public static class MediaImages extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                cursor.addRow(new Object[]{i + 1, files[i].getPath()});
            }
            return cursor;
        }
    }

    private Intent viewerIntent(String name) {
        // Starts the PDF viewer directly with just a file name, which is looked up in the data
        // folder.
        return new Intent(context, ChooseFileActivity.class).putExtra(context.getString(R.string.intent_FileName), name);
    }

    /**
     * Creates missing parent folders, writes a blank ARGB_8888 bitmap of the given size as JPEG at
     * quality 90, and returns the path. Tests compare that path with the gallery's DATA values.
     */
    private static String writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }
}
