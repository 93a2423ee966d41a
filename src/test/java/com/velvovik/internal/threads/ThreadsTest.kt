/*
 * Checks two thread helpers under Robolectric. A HandlerTask run on the main thread executes at
 * once. Started on another thread, it calls beforePost there and posts execute to the main looper.
 * A RunnableJob runs its work at most once, and cancelJob takes that work back from its handler.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThreadsTest {

    private class Task : HandlerTask() {
        val calls = ArrayList<String>()
        override fun execute() { calls.add("execute on " + Thread.currentThread().name) }
        override fun beforePost() { calls.add("beforePost on " + Thread.currentThread().name) }
    }

    @Test
    fun handlerTaskRunsOnItsThreadOrIsPostedThere() {
        val main = Thread.currentThread().name
        val direct = Task()
        direct.run()
        assertEquals(listOf("execute on $main"), direct.calls)

        val posted = Task()
        val worker = Thread(posted, "worker")
        worker.start()
        worker.join()
        // From the worker only beforePost has run; execute waits until the main looper is idled.
        assertEquals(listOf("beforePost on worker"), posted.calls)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("beforePost on worker", "execute on $main"), posted.calls)
    }

    @Test
    fun runnableJobRunsOnceAndCancelRemovesItsWork() {
        val handler = Handler(Looper.getMainLooper())
        var runs = 0
        val work = Runnable { runs++ }
        val job = RunnableJob(work, handler)
        assertTrue(job.isJobActive())
        job.run()
        job.run()
        assertEquals(1, runs)
        assertFalse(job.isJobActive())

        val cancelled = RunnableJob(work, handler)
        handler.post(work)
        // Cancelling the job built on the same Runnable removes the work posted straight to the
        // handler. Idling then runs nothing, and the later run is ignored.
        cancelled.cancelJob()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)
        assertFalse(cancelled.isJobActive())
        cancelled.run()
        assertEquals(1, runs)
    }
}
