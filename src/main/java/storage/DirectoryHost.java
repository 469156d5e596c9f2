package storage;

import cynelia.com.occasio.data_management.ManifestUnloadableException;

/**
 * Where the application keeps its data; BaseOccasioApplication implements it.
 */
public interface DirectoryHost {
    Directories.BinaryDirectory getBinaryDirectory() throws ManifestUnloadableException;

    Directories.StaticDirectory getStaticDirectory();
}
