/*
 * Tests RequestBase against an HttpServer bound to a free loopback port. Each test sets status and
 * reply, then builds an Ask, which connects at once. The server's /ask handler records the method,
 * the Content-Type and the body in got, then answers with status and reply. The checks cover
 * form-encoded signed POSTs, the failure codes handed to onFailed, and GETs without a body.
 */
package app.request

import android.content.Context
import app.data.BaseData
import com.sun.net.httpserver.HttpServer
import com.tz.sdk.report.media.Media
import com.tz.sdk.report.network.response.data.JsonBase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RequestBaseTest {
    private lateinit var server: HttpServer
    /**
     * The handler reads status and reply on every request, so a test can change them between
     * calls.
     */
    private var status = 200
    private var reply = ""
    /**
     * This is overwritten by each request, so it always holds the latest one.
     */
    private var got: List<String?> = emptyList()
    /**
     * Port 0 lets the system choose a port, so the address is read back from the bound server.
     */
    private val url get() = "http://127.0.0.1:${server.address.port}/"

    /** A request as its callers write one. */
    class Ask(private val ctx: Context, private val verb: String) : RequestBase<BaseData, String>() {
        var data: String? = null
        /**
         * This stays null unless onFailed ran, and holds the code paired with the message.
         */
        var failed: Pair<Int, String?>? = null
        override fun api() = "ask"
        override fun method() = verb
        /**
         * The value "a b&c" holds a space and an ampersand, so it shows whether the form values
         * are encoded.
         */
        override fun getPost() = BaseData(ctx).apply { data = hashMapOf("q" to "a b&c", "page" to "2") }
        override fun convert(json: JSONObject) = JsonBase(json.getInt("code"), json.optString("msg"), json.optString("data"))
        override fun onSuccess(m: String?) { data = m }
        override fun onFailed(code: Int, msg: String?) { failed = code to msg }
    }

    /**
     * The tests read data or failed right after this call, so they expect connect to have run the
     * callback before it returns.
     */
    private fun ask(verb: String = "POST") = Ask(RuntimeEnvironment.getApplication(), verb).apply { connect(url) }

    @Before fun start() {
        // The Media singleton supplies the key and package name sent in the form, and the secret
        // used in the signature.
        Media.get().apply { tzKey = "k1"; tzSecret = "s3"; packageName = "com.velneto.search" }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/ask") { ex ->
                got = listOf(ex.requestMethod, ex.requestHeaders.getFirst("Content-Type"), ex.requestBody.readBytes().decodeToString())
                val b = reply.toByteArray()
                // A length of -1 tells HttpServer there is no response body, which is used when
                // reply is empty.
                ex.sendResponseHeaders(status, if (b.isEmpty()) -1 else b.size.toLong())
                ex.responseBody.use { it.write(b) }
            }
            start()
        }
    }

    @After fun stop() = server.stop(0)

    @Test
    fun postIsFormEncodedAndSigned() {
        reply = """{"code":200,"msg":"ok","data":"hi"}"""
        assertEquals("hi", ask().data)
        assertEquals(listOf("POST", "application/x-www-form-urlencoded"), got.take(2))
        val f = got[2]!!.split("&").associate { p -> p.split("=").map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
        // The two fields from getPost plus ten fields added by RequestBase, the signature among
        // them.
        assertEquals(12, f.size)
        assertEquals(listOf("a b&c", "2", "k1", "com.velneto.search"),
            listOf(f["q"], f["page"], f["59263b28d4618d0735cebcadc0b8e6f1"], f["e993fcfa0e425de7255f538a322701e3"]))
        val sign = "6c1e802b6ea7aa7cbfe1d623c978cd38"
        // The signature covers every other field, sorted by name, as decoded "key=value&" pairs
        // ending in "secret={s3}" with its braces. For example, page and q give "page=2&q=a
        // b&c&…secret={s3}", and its lowercase MD5 hex is the expected value.
        val plain = (f - sign).toSortedMap().entries.joinToString("") { "${it.key}=${it.value}&" } + "secret={s3}"
        val md5 = MessageDigest.getInstance("MD5").digest(plain.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, f[sign])
    }

    @Test
    fun failuresHandCodeAndMessage() {
        reply = """{"code":403,"msg":"denied"}"""
        // The HTTP status is 200, but the body's code 403 sends onFailed the body's code and msg.
        assertEquals(403 to "denied", ask().failed)
        status = 500; reply = "oops"
        // A non-200 HTTP status is handed to onFailed as the code.
        assertEquals(500, ask().failed?.first)
        status = 200; reply = "<html>"
        // A body that is not JSON gives code -1.
        assertEquals(-1, ask().failed?.first)
        server.stop(0)
        // With the server stopped, the connection fails and gives code -2.
        assertEquals(-2, ask().failed?.first)
    }

    @Test
    fun getSendsNoBody() {
        reply = """{"code":200,"data":"g"}"""
        assertEquals("g", ask("GET").data)
        // A GET sends no Content-Type and an empty body.
        assertEquals(listOf("GET", null, ""), got)
        reply = """{"code":404,"msg":"none"}"""
        // A GET checks the body's code just as a POST does.
        assertEquals(404 to "none", ask("GET").failed)
    }
}
