/*
 * File helpers for speech data: copyConfigFromAsset installs the fb, ft and nn config assets into
 * a directory, I2S reads a whole stream into a String, and save appends text lines to result.txt
 * in a CyranoSpeech folder at the external storage root. Asset copying goes through the private
 * copy helper, which writes each asset to a .tmp file before it is renamed into place.
 */
package com.ralbelia.tankbaselib;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils{
	public static final String PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/CyranoSpeech";
	public static final String PCM = PATH + "/test.pcm";
	public static final String FBCONFIG = "fb.cfg";
	public static final String FTCONFIG = "ft.cfg";
	public static final String NNCONFIG = "nn.cfg";
	public static final String CONFIG = "config";
	public static final String RESULT = PATH + "/result.txt";

	public static boolean copyConfigFromAsset(Context context, File dstDir,
			File dstFb, File dstFt, File dstNn) {
		try {
			File tmpFb = new File(dstDir, FBCONFIG + ".tmp");
			File tmpFt = new File(dstDir, FTCONFIG + ".tmp");
			File tmpNn = new File(dstDir, NNCONFIG + ".tmp");
			
			copy(context, tmpFb, FBCONFIG);
			// Each asset is written to a .tmp file first and then renamed onto its destination;
			// the rename result is not checked here, only the existence test at the end.
			tmpFb.renameTo(dstFb);
			copy(context, tmpFt, FTCONFIG);
			tmpFt.renameTo(dstFt);
			copy(context, tmpNn, NNCONFIG);
			tmpNn.renameTo(dstNn);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Success means all three destination files exist, whether or not they already existed
		// before this call.
		return dstFb.exists() && dstFt.exists() && dstNn.exists();
	}

	private static void copy(Context context, File dst, String name) throws FileNotFoundException, IOException {
		try (OutputStream myOutput = new FileOutputStream(dst);
				InputStream myInput = context.getAssets().open(name)) {

			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// Stops when read returns 0 or -1, which is the end of the asset.
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();
		}
	}

	public static String I2S(InputStream inStream)  throws IOException{   
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
	    byte[] buffer = new byte[1024];   
	    int len = -1;   
	    while((len = inStream.read(buffer)) != -1){   
	        outStream.write(buffer, 0, len);   
	    }   
	    // The bytes are decoded with the platform default charset.
	    return new String(outStream.toByteArray());   
	}	
	
	public static void save(boolean isFinal,String rawText) {
		FileWriter fWriter = null;
		BufferedWriter bWriter = null;
		try {
			File dir = new File(PATH);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			// Passing true opens the file in append mode, so each call adds to the existing
			// content.
			fWriter = new FileWriter(RESULT, true);
			bWriter = new BufferedWriter(fWriter);
			bWriter.write(rawText + "\n");
			// A final entry gets two extra blank lines, which separate it from the text that
			// follows.
			if(isFinal) {
				bWriter.write("\n\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close the writer
			if (bWriter != null) {
				try {
					bWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fWriter != null) {
				try {
					fWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
