package cynelia.com.occasio.api

/**
 * The Authorization header value that presents the app's API key on every request.
 */
fun authorization(): String = "Key " + ApiConfig.currentConfig().apiKey
