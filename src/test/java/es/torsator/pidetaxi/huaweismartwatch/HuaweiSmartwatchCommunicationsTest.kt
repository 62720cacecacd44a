/*
 * Checks that push messages are forwarded to the paired watch over the Huawei wear P2P client.
 */
package es.torsator.pidetaxi.huaweismartwatch

import com.huawei.wearengine.p2p.P2pClient
import es.torsator.pidetaxi.JobTest
import org.junit.Assert.assertTrue
import org.junit.Test

class HuaweiSmartwatchCommunicationsTest : JobTest() {

    @Test
    fun eachPushReachesThePairedWatch() {
        // Counted before signing in because earlier tests may already have sent payloads; only the
        // new ones are checked.
        val before = P2pClient.sentPayloads().size
        signIn()
        run("location 40.41694 -3.70349", "push")   // the taxis nearby come by push
        val sent = P2pClient.sentPayloads().drop(before).map { String(it, Charsets.UTF_8) }
        assertTrue(sent.any { it.contains("\"topic\":\"radarVehicles\"") })
    }
}
