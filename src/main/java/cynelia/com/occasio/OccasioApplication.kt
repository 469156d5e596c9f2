package cynelia.com.occasio

/**
 * The base the app's application class extends; all of the work is in BaseOccasioApplication.
 */
abstract class OccasioApplication : BaseOccasioApplication()
