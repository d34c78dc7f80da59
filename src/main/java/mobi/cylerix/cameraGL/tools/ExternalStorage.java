/*
 * Builds File paths under Android's shared public Movies and Pictures directories and creates
 * directories with mkdirs as needed. It returns null whenever an argument is null or a needed
 * directory cannot be created. The getMovies and getPictures overloads go through
 * getPublicDirectory, which creates the named subdirectory, and getPublicDirectoryFile, which adds
 * a filename without creating the file.
 */
package mobi.cylerix.cameraGL.tools;

import android.os.Environment;

import java.io.File;

public class ExternalStorage {

	// ********************************** METHODS ************************************
	public static File
		getMovies(String directory) {
			return ExternalStorage.getPublicDirectory(Environment.DIRECTORY_MOVIES, directory);
		}
	public static File
		getMovies(String directory, String filename) {
			return ExternalStorage.getPublicDirectoryFile(Environment.DIRECTORY_MOVIES, directory, filename);
		}

	public static File
		getPictures(String directory) {
			return ExternalStorage.getPublicDirectory(Environment.DIRECTORY_PICTURES, directory);
		}
	public static File
		getPictures(String directory, String filename) {
			return ExternalStorage.getPublicDirectoryFile(Environment.DIRECTORY_PICTURES, directory, filename);
		}
	/**
	 * filename names the picture file; only its parent directory is created with mkdirs. A null
	 * filename returns null.
	 */
	public static File
		getPicturesAndCreateParent(String filename) {
			// get picture file
			File
				file = filename == null ? null : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename);
			if (file == null) {
				return null;
			}

			// ensure parent directory exists
			File
				parent = file.getParentFile();
			// An existing parent is used as it is; mkdirs is tried only when the parent is
			// missing, and a failure is logged.
			if (parent != null && parent.exists() == false && parent.mkdirs() == false) {
						Console.info(ExternalStorage.class, "failed to create parent directory");
						return null;
			}

			return file;
		}

	private static File
		getPublicDirectory(String type, String directory) {
			// Text.isEmpty decides the type check; the directory name only has to be non-null.
			if (Text.isEmpty(type) == true || directory == null) {
				return null;
			}

			File
				file = new File(Environment.getExternalStoragePublicDirectory(type), directory);
			if (file.exists() == false && file.mkdirs() == false) {
				return null;
			}

			return file;
		}
	private static File
		getPublicDirectoryFile(String type, String directory, String filename) {
			File
				parent = ExternalStorage.getPublicDirectory(type, directory);
			if (parent == null) {
				return null;
			}

			// Only the directory is created; the file itself is neither created nor checked.
			return new File(parent.getPath() + File.separator + filename);
		}
}
