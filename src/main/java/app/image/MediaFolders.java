/*
 * Groups the device's image or video files into folders by querying MediaStore, once for the
 * external volume and once for the internal one. listFolders appends the two results, external
 * first, and both come from queryFolders, which reads rows newest first and builds one TagGroup
 * per bucket id holding that bucket's file paths. Each call keeps its own bucket list, so a bucket
 * id that occurs on both volumes produces two groups.
 */
package app.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.model.TagGroup;

import java.util.ArrayList;

public class MediaFolders {

    // the static method public accessor
    public static ArrayList<TagGroup> listFolders ( Context activity, boolean isPhoto) {

        ArrayList<TagGroup> mediaFolders = new ArrayList< TagGroup>();

        /*External Media*/
        mediaFolders.addAll(listExternalFolders(activity, isPhoto));
        mediaFolders.addAll(listInternalFolders(activity, isPhoto));

        return mediaFolders;
    }



    private static ArrayList<TagGroup> listExternalFolders ( Context context, boolean isPhoto ){

        return queryFolders(context, isPhoto, false);
    }
    private static ArrayList<TagGroup> listInternalFolders ( Context context, boolean isPhoto ){

        return queryFolders(context, isPhoto, true);
    }
    /**
     * isPhoto picks the Images or the Video table and isInternal picks the volume; when the query
     * returns a null cursor the result is an empty list.
     */
    private static ArrayList<TagGroup> queryFolders ( Context context, boolean isPhoto, boolean isInternal) {

        Uri folderURI;
        if( isPhoto ){
            folderURI = isInternal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI:MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else
            folderURI = isInternal ? MediaStore.Video.Media.INTERNAL_CONTENT_URI:MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ArrayList<TagGroup> mediaFolders = new ArrayList< TagGroup>();
        ArrayList<String> bucketList = new ArrayList<String>();

        String bucketVarName = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME;
        String dirVarName = MediaStore.MediaColumns.DATA;
        String dirId = MediaStore.MediaColumns.BUCKET_ID;

        String[] filesColumns = { MediaStore.MediaColumns._ID, dirVarName, bucketVarName,dirId };

        // Sorting by DATE_ADDED descending makes each group's first path its newest file and keeps
        // the paths in each group newest first.
        Cursor cursor = context.getContentResolver().query(folderURI, filesColumns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");

        if (cursor != null) {
            int dirColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int folderId = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID);
            int folderNameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);

            while (cursor.moveToNext()) {
                String filePath = cursor.getString(dirColumn);
                String directoryName = cursor.getString(folderId);

                // bucketList grows in step with mediaFolders, so the position of a bucket id in it
                // is also the position of that bucket's TagGroup; the lookup is linear for every
                // row.
                int index = bucketList.indexOf(directoryName);
                if (index == -1) {
                    TagGroup group = new TagGroup();
                    group.setKey(directoryName);
                    // The display name is taken only from the first row seen for each bucket.
                    String dirName = cursor.getString(folderNameColumn);
                    group.setName(dirName);
                    ArrayList<String> filePaths = new ArrayList<String>();

                   group.setValues(filePaths);
                   group.getValues().add(0,filePath) ;
                    mediaFolders.add(group);

                    bucketList.add(directoryName);

                } else {
                    mediaFolders.get(index) .getValues().add(filePath);
                }

            }

            cursor.close();

        }


        return mediaFolders;
    }

}
