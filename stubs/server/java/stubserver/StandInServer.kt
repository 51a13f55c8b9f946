/*
 * STAND-IN for the app's own podcast server (not available here).
 *
 * A small working replacement, written from the app's API interface (connectivity/RemoteAPI.kt):
 * it registers devices and issues the device token that every later call must carry, and answers
 * each call by computing from its catalogue (stubs/server/resources/stubserver/catalogue.json) and
 * from what the clients sent: top podcasts and episodes per country, search, genres, languages,
 * countries, podcast details with related podcasts, episodes, new episodes, favourites kept per
 * device and synced by timestamp, and home tabs built for the country. It also serves the flag
 * images, podcast artwork and short WAV episodes it makes at start. Loopback only.
 *
 * Run: started in-process by the tests and the start command (StandInServer.start(port)), or
 * alone with its main: `StandInServerKt [port]` on the test class path.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

class StandInServer private constructor(private var http: HttpServer) {

    class Country(val code: String, val name: String, val languages: List<String>, val flag: List<String>)
    class Language(val id: String, val name: String)
    class Genre(val id: Long, val name: String)
    class Episode(val id: Long, val title: String, val seconds: Int, val age: Int, val explicit: Boolean)
    class Podcast(val id: Long, val name: String, val artist: String, val language: String, val genres: List<Long>,
                  val subscribers: Int, val color: String, val description: String, val episodes: List<Episode>)
    class Catalogue(val countries: List<Country>, val languages: List<Language>, val genres: List<Genre>, val podcasts: List<Podcast>)

    /** What the server keeps per device: its country, interests and favourites (removals kept as tombstones). */
    private class Device(var country: String) {
        var genres: List<Long> = emptyList()
        var pushToken: String? = null
        var notifications = true
        val favorites = LinkedHashMap<Long, Favorite>()
        var syncedAt = 0L
    }

    private class Favorite(val timestamp: Long, val nOrd: Long, val removed: Boolean)

    private class Failure(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val catalogue: Catalogue = StandInServer::class.java.getResourceAsStream("catalogue.json")!!
        .reader().use { gson.fromJson(it, Catalogue::class.java) }
    private val startedAt = System.currentTimeMillis()
    private val devices = HashMap<String, Device>()
    private val tokens = HashMap<String, String>()
    private val searches = HashMap<String, MutableMap<String, Int>>()
    private val media = HashMap<String, ByteArray>()

    private val address: InetSocketAddress = http.address
    val port: Int get() = address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    private val handler = HttpHandler { exchange -> synchronized(this) { handle(exchange) } }

    init {
        http.createContext("/", handler)
    }

    fun stop() = http.stop(0)

    /** Serves again on the same port, with the same devices and favourites, after stop(). */
    fun restart() {
        http = HttpServer.create(address, 0).also { it.createContext("/", handler); it.start() }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            .let { if (it.isBlank()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
        try {
            if (path[0] == "media") {
                reply(exchange, 200, mediaFile(path.getOrElse(1) { "" }, path.getOrElse(2) { "" }),
                    if (path[1] == "audio") "audio/wav" else "image/png")
            } else if (path[0] == "api") {
                val answer = api(path.drop(1), query, body)
                answer["success"] = true
                answer["error"] = null
                reply(exchange, 200, gson.toJson(answer).toByteArray(), "application/json")
            } else throw Failure(404, "No such path")
        } catch (f: Failure) {
            reply(exchange, f.code, gson.toJson(mapOf("success" to false, "error" to f.message)).toByteArray(), "application/json")
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun api(path: List<String>, query: Map<String, String>, body: JsonObject): MutableMap<String, Any?> {
        val route = path.joinToString("/")
        if (route == "devices/register") return register(body)
        val device = devices[body.string("device_token") ?: query["device_token"]]
            ?: throw Failure(401, "Unknown device: register first")
        return when {
            route == "devices/push-token" -> { device.pushToken = body.string("firebase_push_token"); mutableMapOf() }
            route == "devices/notifications" -> { device.notifications = body.get("enabled").asBoolean; mutableMapOf() }
            route == "countries" -> mutableMapOf("countries" to catalogue.countries.map(::countryJson))
            route == "languages" -> mutableMapOf("languages" to catalogue.languages
                .filter { l -> catalogue.podcasts.any { it.language == l.id } }
                .map { mapOf("language_id" to it.id, "name" to it.name) })
            path[0] == "languages" && path.getOrNull(2) == "top-podcasts" ->
                mutableMapOf("top" to ranked(catalogue.podcasts.filter { it.language == path[1] }).map(::podcastJson))
            path[0] == "countries" && path.size == 3 -> countryCall(country(path[1]), path[2])
            path[0] == "countries" && path.size == 5 && path[2] == "genres" -> mutableMapOf("top" to
                ranked(podcastsIn(country(path[1])).filter { it.genres.contains(path[3].toLong()) }).map(::podcastJson))
            route == "home-tabs" -> homeTabs(country(body.string("country_code") ?: device.country), device)
            route == "genre-interests" -> { device.genres = body.getAsJsonArray("genres").map { it.asLong }; mutableMapOf() }
            route == "search" -> search(country(body.string("country_code") ?: device.country), body.string("search_terms") ?: "")
            route == "favorites/sync" -> syncFavorites(device, body)
            route == "episodes/new" -> {
                val ids = body.getAsJsonArray("podcast_ids").map { it.asLong }
                mutableMapOf("episodes" to catalogue.podcasts.filter { ids.contains(it.id) }
                    .flatMap { p -> p.episodes.filter { it.age <= NEW_EPISODE_HOURS }.map { episodeJson(p, it) } })
            }
            path[0] == "episodes" && path.size == 2 -> {
                val id = path[1].toLong()
                val podcast = catalogue.podcasts.firstOrNull { p -> p.episodes.any { it.id == id } }
                    ?: throw Failure(404, "No such episode")
                episodeJson(podcast, podcast.episodes.first { it.id == id }).toMutableMap()
            }
            path[0] == "podcasts" && path.size == 2 -> podcastDetails(podcast(path[1].toLong()))
            path[0] == "podcasts" && path.getOrNull(2) == "episodes" -> {
                val podcast = podcast(path[1].toLong())
                mutableMapOf("episodes" to podcast.episodes.sortedBy { it.age }.map { episodeJson(podcast, it) })
            }
            else -> throw Failure(404, "No such call: $route")
        }
    }

    private fun register(body: JsonObject): MutableMap<String, Any?> {
        if (body.string("app_codename").isNullOrBlank() || body.string("serial_number").isNullOrBlank())
            throw Failure(400, "app_codename and serial_number are required")
        // A device registering again keeps its token (and its favourites); its country is updated.
        val serial = body.string("app_codename") + "/" + body.string("serial_number")
        val token = tokens.getOrPut(serial) { UUID.randomUUID().toString() }
        devices.getOrPut(token) { Device("") }.country = body.string("country_code") ?: catalogue.countries.first().code
        return mutableMapOf("device_token" to token)
    }

    private fun countryCall(country: Country, call: String): MutableMap<String, Any?> = when (call) {
        "top-podcasts" -> mutableMapOf("top" to ranked(podcastsIn(country)).map(::podcastJson))
        "top-episodes" -> mutableMapOf("top" to latestEpisodes(country).map { (p, e) ->
            mapOf("podcast" to podcastJson(p), "episode" to episodeJson(p, e)) })
        "genres" -> mutableMapOf("genres" to genresIn(country).map { (genre, podcasts) ->
            mapOf("genre_id" to genre.id, "name" to genre.name, "top4" to podcasts.take(4).map(::podcastJson)) })
        "top-searches" -> {
            val searched = (searches[country.code] ?: emptyMap<String, Int>()).entries.sortedByDescending { it.value }.map { it.key }
            val terms = (searched + ranked(podcastsIn(country)).map { it.name.lowercase() }).distinct().take(TOP_SEARCHES)
            mutableMapOf("top_searches" to terms.map { mapOf("term" to it) })
        }
        else -> throw Failure(404, "No such call: $call")
    }

    /** The country's home: favourites and recents (filled by the app), its top podcasts, its newest
     * episodes, then one tab per genre, the genres the device picked first. */
    private fun homeTabs(country: Country, device: Device): MutableMap<String, Any?> {
        val tabs = mutableListOf<Map<String, Any>>(
            mapOf("name" to "FAVORITES", "tab_key" to "FAVORITES", "items" to emptyList<Any>()),
            mapOf("name" to "RECENTS", "tab_key" to "RECENTS", "items" to emptyList<Any>()),
            mapOf("name" to "Top Podcasts", "tab_key" to "TOP_PODCASTS",
                "items" to ranked(podcastsIn(country)).map { mapOf("podcast" to podcastJson(it)) }),
            mapOf("name" to "New Episodes", "tab_key" to "NEW_EPISODES",
                "items" to latestEpisodes(country).map { (p, e) -> mapOf("podcast" to podcastJson(p), "episode" to episodeJson(p, e)) }))
        genresIn(country).sortedByDescending { device.genres.contains(it.first.id) }.forEach { (genre, podcasts) ->
            tabs += mapOf("name" to genre.name, "tab_key" to "GENRE_${genre.id}", "items" to podcasts.map { mapOf("podcast" to podcastJson(it)) })
        }
        return mutableMapOf("tabs" to tabs)
    }

    private fun search(country: Country, terms: String): MutableMap<String, Any?> {
        val term = terms.trim().lowercase()
        if (term.isEmpty()) throw Failure(400, "search_terms is empty")
        searches.getOrPut(country.code) { HashMap() }.merge(term, 1, Int::plus)
        val podcasts = ranked(podcastsIn(country))
        return mutableMapOf(
            "podcasts" to podcasts.filter { it.name.lowercase().contains(term) || it.artist.lowercase().contains(term) }.map(::podcastJson),
            "episodes" to podcasts.flatMap { p -> p.episodes.filter { it.title.lowercase().contains(term) }
                .map { mapOf("podcast" to podcastJson(p), "episode" to episodeJson(p, it)) } })
    }

    /** Applies the actions the device queued, each only over an older record of that podcast (last
     * writer wins by timestamp), and answers the device's favourites with the time of this sync. */
    private fun syncFavorites(device: Device, body: JsonObject): MutableMap<String, Any?> {
        body.getAsJsonArray("items")?.forEach { element ->
            val item = element.asJsonObject
            val favorite = item.getAsJsonObject("podcast")
            val id = favorite.get("podcast").asLong
            val timestamp = favorite.get("timestamp").asLong
            val removed = when (item.string("action")) {
                ACTION_ADD -> false
                ACTION_REMOVE -> true
                else -> throw Failure(400, "Unknown action ${item.string("action")}")
            }
            podcast(id)
            if ((device.favorites[id]?.timestamp ?: Long.MIN_VALUE) <= timestamp)
                device.favorites[id] = Favorite(timestamp, favorite.get("n_ord")?.asLong ?: 0L, removed)
        }
        device.syncedAt = maxOf(device.syncedAt + 1, System.currentTimeMillis() / 1000)
        return mutableMapOf("timestamp" to device.syncedAt, "favorites" to device.favorites.filter { !it.value.removed }
            .map { (id, f) -> mapOf("podcast" to id, "timestamp" to f.timestamp, "n_ord" to f.nOrd) })
    }

    private fun podcastDetails(podcast: Podcast): MutableMap<String, Any?> {
        val related = ranked(catalogue.podcasts.filter { it.id != podcast.id && it.genres.any(podcast.genres::contains) })
        return mutableMapOf("podcast_detail" to podcastJson(podcast), "related_podcasts" to related.take(RELATED).map(::podcastJson))
    }

    private fun country(code: String) = catalogue.countries.firstOrNull { it.code.equals(code, true) }
        ?: throw Failure(404, "No such country: $code")

    private fun podcast(id: Long) = catalogue.podcasts.firstOrNull { it.id == id } ?: throw Failure(404, "No such podcast: $id")

    private fun podcastsIn(country: Country) = catalogue.podcasts.filter { country.languages.contains(it.language) }

    /** Most subscribed first: the catalogue's count plus the devices that hold the podcast as a favourite. */
    private fun subscribers(p: Podcast) = p.subscribers + devices.values.count { d -> d.favorites[p.id]?.removed == false }

    private fun ranked(podcasts: List<Podcast>) = podcasts.sortedByDescending(::subscribers)

    private fun latestEpisodes(country: Country) =
        podcastsIn(country).flatMap { p -> p.episodes.map { p to it } }.sortedBy { it.second.age }.take(TOP_EPISODES)

    private fun genresIn(country: Country) = catalogue.genres
        .map { g -> g to ranked(podcastsIn(country).filter { it.genres.contains(g.id) }) }
        .filter { it.second.isNotEmpty() }
        .sortedByDescending { (_, podcasts) -> podcasts.sumOf(::subscribers) }

    private fun countryJson(c: Country) = mapOf("country_code" to c.code, "name" to c.name, "flag_url" to "${baseUrl}media/flags/${c.code}.png")

    private fun podcastJson(p: Podcast) = mapOf(
        "podcast_id" to p.id, "name" to p.name, "artist_name" to p.artist,
        "image_url_small" to "${baseUrl}media/art/${p.id}-small.png", "image_url_large" to "${baseUrl}media/art/${p.id}-large.png",
        "n_subscribers" to subscribers(p), "n_episodes" to p.episodes.size, "description" to p.description)

    private fun episodeJson(p: Podcast, e: Episode): Map<String, Any> {
        val published = startedAt - e.age * 3_600_000L
        return mapOf("podcast_id" to p.id, "episode_id" to e.id, "title" to e.title, "media_url" to "${baseUrl}media/audio/${e.id}.wav",
            "duration" to e.seconds, "publish_date" to SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(published),
            "parsed_date" to published / 1000, "is_explicit" to e.explicit, "summary" to "${p.name}: ${e.title}")
    }

    /** Flags (stripes of the catalogue's colours), artwork (the podcast's colour) and episodes (a tone
     * as long as the episode), made once on first request. */
    private fun mediaFile(kind: String, name: String): ByteArray = media.getOrPut("$kind/$name") {
        val id = name.substringBefore('.').substringBefore('-')
        when (kind) {
            "flags" -> png(60, 40, country(id).flag)
            "art" -> podcast(id.toLong()).let { png(if (name.contains("small")) 100 else 300, if (name.contains("small")) 100 else 300, listOf(it.color)) }
            "audio" -> catalogue.podcasts.flatMap { it.episodes }.firstOrNull { it.id == id.toLongOrNull() }
                ?.let { wav(it.seconds, 220.0 + (it.id % 12) * 40) } ?: throw Failure(404, "No such episode")
            else -> throw Failure(404, "No such media")
        }
    }

    private fun png(width: Int, height: Int, stripes: List<String>): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width)
            image.setRGB(x, y, Color.decode(stripes[y * stripes.size / height]).rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun wav(seconds: Int, frequency: Double): ByteArray {
        val samples = SAMPLE_RATE * seconds
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buffer.putShort((sin(2 * PI * frequency * i / SAMPLE_RATE) * 8000).toInt().toShort())
        return buffer.array()
    }

    private fun JsonObject.string(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    companion object {
        const val ACTION_ADD = "add"
        const val ACTION_REMOVE = "remove"
        private const val SAMPLE_RATE = 8000
        private const val NEW_EPISODE_HOURS = 7 * 24
        private const val TOP_EPISODES = 15
        private const val TOP_SEARCHES = 10
        private const val RELATED = 6

        /** Starts the server on loopback; port 0 takes a free one. */
        @JvmStatic
        fun start(port: Int = 0): StandInServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            return StandInServer(http).also { http.start() }
        }
    }
}

fun main(args: Array<String>) {
    val server = StandInServer.start(args.firstOrNull()?.toInt() ?: 0)
    println("Stand-in podcast server on ${server.baseUrl}")
}
