/*
 * Holds one object in value and exposes many unrelated interface behaviours over it, with the
 * constructor and kind deciding what that object is. Each method casts value to the one type it
 * needs, so a method only works on an instance built for it; otherwise the cast throws
 * ClassCastException. Some behaviours run in a fixed order: awaitRelease blocks until release is
 * called on the same instance, the ContentInfo.Builder setters must run before build, and close
 * releases the client that g queries. The rest covers a CAS-updated state flow, a bit buffer
 * transformed child by child, and delegation to callbacks and reactive chains.
 */
package app.provider

import D1.B_2

import H2.p_2

import L2.n_2
import L2.o_2

import L3.H_2
import L3.N_2
import L3.W_2
import L3.u0

import M.q_2

import O3.C_2

import Q2.m_2

import R.P_2
import R.S
import R.a0_2
import R.b0_2

import A.DnsStats

import android.bluetooth.BluetoothGattDescriptor
import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import com.google.android.gms.location.LocationResult
import com.google.android.material.behavior.SwipeDismissBehavior

import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import k.E0_2

class TaggedHolder : C3.c_2, n3.i_2, C0.c_2, D0.a_2, I.b_2, y3.f_2, L.c_2, C1.h_2, y3.j_2, C3.e, R.h_2, q_2 {
    // Selects which of the behaviours below this instance provides.
    @JvmField
    val kind: Int

    /**
     * The object every method casts. Its type depends on the constructor and on kind, and it stays
     * null for the (kind, sixSided) constructor.
     */
    @JvmField
    var value: Any? = null

    /**
     * Kinds 3, 21, 25 and 26 get dedicated objects. Any other kind, including the 0 used by
     * getInstance, gets a pool with 5 core and 25 maximum threads, a 20 second keep-alive and a
     * queue bounded at 50. ThreadPoolExecutor adds threads above 5 only once those 50 slots are
     * full, and under its default policy it rejects work beyond 25 running plus 50 queued.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                this.value = H4.l_2(G4.d_2.h, TimeUnit.MINUTES)
            }
            21 -> {
                // Starts unreleased; awaitRelease waits until release flips it to true.
                this.value = AtomicBoolean(false)
            }
            25 -> {
                this.value = AtomicInteger(0)
            }
            26 -> {
                val b2 = b0_2.b
                // The starting state b0_2.b is one that updateState always replaces with the first
                // state it is given.
                this.value = p4.q_2(b2)
            }
            else -> {
                this.value = ThreadPoolExecutor(5, 25, 20, TimeUnit.SECONDS, LinkedBlockingDeque(50))
            }
        }
    }

    constructor(kind: Int, sixSided: Boolean) {
        this.kind = kind
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    constructor(e0: E0_2) {
        kind = 12
        value = CopyOnWriteArrayList<Any?>()
        HashMap<Any?, Any?>()
    }

    constructor(uri: Uri?, description: ClipDescription?, uri1: Uri?) {
        this.kind = 15
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            value = N.g_2(uri, description, uri1)
        } else {
            value = R0.c_2(uri, description, uri1, 12)
        }
    }

    constructor(context: Context, uri: Uri) {
        kind = 9
        // acquireUnstableContentProviderClient returns null when no provider matches the uri, so g
        // and close both handle a null value.
        value = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    constructor(data: ClipData?, kind: Int) {
        // kind is always 11 here; the kind argument goes only to B_2.i.
        this.kind = 11
        value = B_2.i(data, kind)
    }

    companion object {
        @JvmField
        @Volatile
        var instance: TaggedHolder? = null

        @JvmStatic
        fun getInstance(): TaggedHolder {
            // Double-checked locking. The unlocked check skips the lock once the instance exists.
            // The locked check stops two threads that both saw null from each building one.
            // @Volatile lets other threads see a fully built instance.
            if (instance == null) {
                synchronized(TaggedHolder::class.java) {
                    if (instance == null) {
                        instance = TaggedHolder(0)
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun obtainCollectionItem(selected: Boolean, rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int): TaggedHolder {
            // Wraps the Android collection item with heading set to false and the given selected
            // flag, stored as kind 14.
            return TaggedHolder(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected),
                14
            )
        }
    }

    /**
     * Forwards the error to the a of the J3.d_2 in value; b and d forward to the same object.
     */
    override fun a(e1: Throwable) {
        value.let { (it as J3.d_2).a.a(e1) }
    }

    /**
     * The argument is ignored; each call runs the C3.a_2 in value once.
     */
    override fun accept(o: Any) {
        (value as C3.a_2).run()
    }

    override fun b() {
        value.let { (it as J3.d_2).a.b() }
    }

    override fun build(): L.f_2 {
        // Builds the ContentInfo from whatever h, i and k have already set on the builder.
        return L.f_2(f3.h_2((value as ContentInfo.Builder).build()))
    }

    override fun c(c_: A3.c_2) {
        D3.c_2.g(value as J3.d_2, c_)
    }

    override fun close() {
        val b: ContentProviderClient? = value as ContentProviderClient?
        b?.release()
    }

    override fun d(o: Any?) {
        value.let { (it as J3.d_2).a.d(o) }
    }

    /**
     * Kind 16 hands the stored LocationResult to b_. Otherwise c.b is cleared and c.c's c is read
     * under c's lock, and b on c.d runs after the lock is released, only when that read was
     * non-null.
     */
    override fun e(b_: P1.b_2) {
        when (kind) {
            16 -> b_.b(value as LocationResult)
            else -> value.let {
                it as N1.g_2
                val c = it.c
                synchronized(c) {
                    c.b = false
                    ((c.c as C1.i_2).c) as
                            C1.g_2?
                }?.let {
                    (c.d as N1.a_2).b(
                        it,
                        2441
                    )
                }
            }
        }
    }

    /**
     * When r accepts the view, it is moved one full width sideways and hidden. It moves left when
     * d is 0 in right-to-left layout or d is 1 in left-to-right layout, and right otherwise. For
     * example, with d 0 in left-to-right layout and width 300 it moves by +300.
     */
    override fun f(view: View): Boolean {
        value.let { it as SwipeDismissBehavior<View> }.let {
            if (it.r(view)) {
                view.offsetLeftAndRight(
                    (if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else 0).let { i8 ->
                        when {
                            it.d == 0 && i8 != 0 || it.d == 1 && i8 == 0 -> {
                                -view.width
                            }
                            else -> view.width
                        }
                    }
                )
                view.alpha = 0f
                return true
            } else {
                return false
            }
        }

    }

    override fun g(uri: Uri?, ss: Array<out String>?, ss1: Array<out String>?): Cursor? {
        val client: ContentProviderClient? = value as ContentProviderClient?
        return client?.let {
            try {
                // The selection is "query = ?", with ss1 as its arguments and ss as the
                // projection. A non-null client with a null uri throws here. A RemoteException is
                // logged and becomes a null cursor, and a null client also yields null.
                it.query(uri!!, ss, "query = ?", ss1, null, null)
            }catch (ex: RemoteException){
                Log.w("FontsProvider", "Unable to query the content provider", ex)
                null
            }
        }
    }

    override fun get(): Any? {
        return when (kind) {
            // Kind 7 returns W_2.a.q(true) below API 23. Otherwise it builds a chain from the
            // source and the U3.e.c scheduler, and E3.e.b rejects a null scheduler with the given
            // message.
            7 -> value.let {
                val source = (it as M3.g_2).get() as Q2.l_2
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    W_2.a.q(true)
                } else {
                    val observable = L3.q_2(p_2(f3.h_2(source, 23), 4), 0)
                    val scheduler: C_2 = U3.e.c
                    E3.e.b(scheduler, "scheduler is null")
                    u0(observable, scheduler, 0).u(scheduler)
                }
            }
            8 -> value.let {
                it as H2.k_2
                H2.h_2(it.b, it.c)
            }
            13 -> value.let { o_2((it as m1.f_2).get() as n_2, 0) }
            else -> value.let {
                (it as H2.d_2).get()
                // The fallback kinds call get on the H2.d_2 and always return a fresh m1.f_2(10).
                m1.f_2(10)
            }
        }
    }

    override fun getData(): p4.d_2 {
        return (value as R.h_2).getData()
    }

    /**
     * h, i and k pass the bundle, uri or int to B_2 helpers together with the ContentInfo.Builder
     * in value.
     */
    override fun h(bundle: Bundle?) {
        B_2.p(value as ContentInfo.Builder, bundle)
    }

    override fun i(uri: Uri?) {
        B_2.o(value as ContentInfo.Builder, uri)
    }

    override fun j(p_: g4.p_2, g_: b4.g_2): Any? {
        // Wraps p_ with a null second argument before delegating to the R.h_2 in value.
        val c_ = V.c_2(p_, null)
        return (value as R.h_2).j(c_, g_)
    }

    override fun k(i: Int) {
        B_2.n(value as ContentInfo.Builder, i)
    }

    override fun m(g_: y3.g_2): y3.i_2 {
        when (kind) {
            // Both branches pass this into the L2.i_2 mapper (tag 5 or 6), so the chain calls back
            // into this instance. Kind 19 checks the buffer size with E3.e.c and applies k with
            // Int.MAX_VALUE.
            19 -> {
                val edge = E3.a_2(7)
                val bufferSize = y3.c_2.a_4
                E3.e.c(bufferSize, "bufferSize")
                return N_2(g_, edge, bufferSize, 0).k(L2.i_2(this, 5), Int.MAX_VALUE)
            }
            else -> {
                val mapper = L2.i_2(this, 6)
                return H_2(g_, mapper, 2)
            }
        }
    }

    // Writes bs into a bit buffer, then applies each child's bit operation over its range; returns the first 5 bytes.
    fun encodeBits(bs: ByteArray): ByteArray {
        val taggedChild = f3.h_2(4, false)
        val header = H0.a_2(40)
        taggedChild.b = header
        var i = 0
        H0.a_2.c(0, 40)
        if (header.b < 1) {
            header.e(1)
            header.b = 1
        }
        // Sets bits 0 to 39, so the buffer starts as 40 one-bits in a single word in use.
        header.a[0] = header.a[0] or 0xffffffffffL
        val lengthBs = bs.size
        val children = (value as Array<H0.c_2>)
        // One 5-byte slot for the buffer, one per child, after the input bytes. For 10 input bytes
        // and 2 children that is 3 * 5 + 10 = 25; the empty check follows, and rootSize goes
        // negative only on Int overflow.
        val rootSize = (children.size + 1) * 5 + lengthBs
        if (bs.isEmpty()) {
            throw IllegalArgumentException("original array should not be null or empty")
        }
        if (rootSize < 0) {
            throw IllegalArgumentException("length should be more than zero!")
        }
        val dst = bs.copyOf(rootSize)
        val output = taggedChild.l()
        i5.h_2.a(bs.size, dst, output)

        var index = 0
        while (index < children.size) {
            val child = children[index]
            val length1 = bs.size
            index++
            val offset = index * 5 + length1
            val childBits = child.a(dst, offset)
            val childFrom = child.b
            val childSize = child.a
            val childType = child.c
            var childTo = childFrom + childSize
            val bits = taggedChild.b as H0.a_2
            H0.a_2.c(childFrom, childTo)
            var words = bits.b
            if (words != 0) {
                // i becomes the buffer's bit length, one past its highest set bit. For the
                // starting 40 ones, one word with 24 leading zeros gives 64 - 24 + 0 = 40; with no
                // words in use i stays 0 and the slice is empty.
                words--
                i = 64 - java.lang.Long.numberOfLeadingZeros(bits.a[words]) + words * 64
            }

            // Copy of bits [childFrom, childTo) of the buffer, clamped to its highest set bit
            val slice: H0.a_2
            // An empty range, or one that starts at or past the highest set bit, gives an empty
            // slice.
            if (i > childFrom && childFrom != childTo) {
                if (childTo > i) {
                    childTo = i
                }
                val sliceLength = childTo - childFrom
                slice = H0.a_2(sliceLength)
                val lastWord = (sliceLength - 1) shr 6
                val wordCount = lastWord + 1
                val shift = childFrom and 0x3f
                val aligned = shift == 0
                var sliceWord = 0
                var sourceWord = 0
                while (sliceWord < lastWord) {
                    slice.a[sliceWord] = if (aligned) bits.a[sourceWord]
                    else (bits.a[sourceWord] ushr childFrom) or (bits.a[sourceWord + 1] shl -childFrom)
                    sliceWord++
                    sourceWord++
                }
                // Long shifts use only the low 6 bits of the count, so this mask keeps bits below
                // childTo mod 64, or all bits when childTo is a multiple of 64. For range 8 to 20,
                // it keeps bits 0 to 19, and shifting right by 8 moves bits 8 to 19 into slice
                // bits 0 to 11.
                val lastMask = -1L ushr -childTo
                childTo--
                val lastValue: Long
                // If the last bit of the range sits lower in its word than the start offset, the
                // range spans two words and both are combined.
                if ((childTo and 0x3f) < shift) {
                    val low = bits.a[sourceWord] ushr childFrom
                    sourceWord++
                    lastValue = low or ((bits.a[sourceWord] and lastMask) shl -childFrom)
                } else {
                    lastValue = (bits.a[sourceWord] and lastMask) ushr childFrom
                }
                slice.a[lastWord] = lastValue
                slice.b = wordCount
                slice.d()
            } else {
                slice = H0.a_2(0)
            }

            // 0 = and, 2 = and-not, 3 = or, anything else = xor
            if (childType != 0) {
                if (childType != 2) {
                    if (childType != 3) {
                        // xor and or grow the slice to the child's word count and copy the child's
                        // extra words unchanged. and trims the slice down to the child's length
                        // first, because the missing child words count as zero.
                        val min = Math.min(slice.b, childBits.b)
                        val sliceWords = slice.b
                        val childWords = childBits.b
                        if (sliceWords < childWords) {
                            slice.e(childWords)
                            slice.b = childBits.b
                        }
                        for (k in 0 until min) {
                            slice.a[k] = slice.a[k] xor childBits.a[k]
                        }
                        val childWordsAfter = childBits.b
                        if (min < childWordsAfter) {
                            System.arraycopy(childBits.a, min, slice.a, min, childWordsAfter - min)
                        }
                        slice.d()
                    } else if (slice !== childBits) {
                        val min = Math.min(slice.b, childBits.b)
                        val sliceWords = slice.b
                        val childWords = childBits.b
                        if (sliceWords < childWords) {
                            slice.e(childWords)
                            slice.b = childBits.b
                        }
                        for (k in 0 until min) {
                            slice.a[k] = slice.a[k] or childBits.a[k]
                        }
                        if (min < childBits.b) {
                            System.arraycopy(childBits.a, min, slice.a, min, slice.b - min)
                        }
                    }
                } else {
                    for (k in Math.min(slice.b, childBits.b) - 1 downTo 0) {
                        slice.a[k] = slice.a[k] and childBits.a[k].inv()
                    }
                    slice.d()
                }
            } else if (slice !== childBits) {
                while (true) {
                    var sliceWords = slice.b
                    if (sliceWords <= childBits.b) {
                        break
                    }
                    sliceWords--
                    slice.b = sliceWords
                    slice.a[sliceWords] = 0L
                }
                for (k in 0 until slice.b) {
                    slice.a[k] = slice.a[k] and childBits.a[k]
                }
                slice.d()
            }

            // Write the result back into the buffer at the child's range
            for (k in 0 until childSize) {
                val target = childFrom + k
                if (k < 0) {
                    throw IndexOutOfBoundsException(DnsStats.i(k, "bitIndex < 0: "))
                }
                // 1L shl k picks bit k mod 64 within word k shr 6. Set bits grow the buffer as
                // needed. Clearing touches only words in use, and d() then drops trailing zero
                // words.
                val word = k shr 6
                if (word < slice.b && (slice.a[word] and (1L shl k)) != 0L) {
                    if (target < 0) {
                        throw IndexOutOfBoundsException(DnsStats.i(target, "bitIndex < 0: "))
                    }
                    val targetWord = target shr 6
                    val needed = targetWord + 1
                    if (bits.b < needed) {
                        bits.e(needed)
                        bits.b = needed
                    }
                    bits.a[targetWord] = bits.a[targetWord] or (1L shl target)
                } else {
                    if (target < 0) {
                        throw IndexOutOfBoundsException(DnsStats.i(target, "bitIndex < 0: "))
                    }
                    val targetWord = target shr 6
                    if (targetWord < bits.b) {
                        bits.a[targetWord] = (1L shl target).inv() and bits.a[targetWord]
                        bits.d()
                    }
                }
            }
            // Stores the buffer after this child's operation in the child's own 5-byte slot of
            // dst.
            i5.h_2.a(offset, dst, taggedChild.l())
            // Reset so the next child measures the updated buffer.
            i = 0
        }
        // The result is the buffer after the last child, cut or zero-padded to 5 bytes.
        return taggedChild.l().copyOf(5)
    }


    @Synchronized
    fun awaitRelease() {
        // The loop rechecks the flag after every wake-up, so spurious wake-ups and notifications
        // before release keep waiting. Only kind 21, whose value is an AtomicBoolean, can call
        // this.
        while (!value.let { (it as AtomicBoolean).get() }) {
            try {
                (this as Object).wait()
            } catch (e1: InterruptedException) {
                value.let {
                    if (!((it as AtomicBoolean).get())) {
                        J2.i_2.e(
                            5,
                            e1,
                            "Queue's awaitRelease() has been interrupted abruptly while it wasn't released by the release() method."
                        )
                    }
                }
            }
        }
    }

    override fun onCancel(o: Any?) {
        // onListen stores the sink in h and onCancel clears it, so only the most recent listener
        // is kept.
        value.let { (it as G2.c_2).h = null }
    }

    override fun onListen(o: Any?, g_: n3.g_2) {
        value.let { (it as G2.c_2).h = (g_ as n3.h_2) }
    }

    fun getState(): a0_2? {
        val flow = value as p4.q_2
        // q4.k_2.a_4 marks an empty flow and is returned as null.
        val nullSymbol = q4.k_2.a_4
        val current = p4.q_2.e.get(flow)
        return (if (current === nullSymbol) null else current) as a0_2?
    }

    @Synchronized
    fun release() {
        // compareAndSet makes only the first release wake every waiter. Later calls do nothing.
        if (value.let { it as AtomicBoolean }.compareAndSet(false, true)) {
            (this as Object).notifyAll()
        }
    }

    // Compare-and-set loop: replaces the current state with newState unless a newer data state is already held.
    fun updateState(newState: a0_2) {
        var flow: p4.q_2
        var update: Any?
        var expected: Any?
        do {
            flow = value as p4.q_2
            update = q4.k_2.a_4
            expected = p4.q_2.e.get(flow)
            if (expected === update) {
                expected = null
            }
            var state = expected as a0_2?
            if (if (state is S) false else state != b0_2.b) {
                if (state !is R.c_2) {
                    if (state !is P_2) {
                        throw B3.a_2(3)
                    }
                } else {
                    if (newState.a > state.a) {
                        state = newState
                    }
                }
            } else {
                state = newState
            }
            // The empty marker goes back in place of null so the compare matches the stored
            // object. When c fails because another thread changed the state, the loop re-reads and
            // decides again.
            if (expected == null) {
                expected = update
            }
            if (state != null) {
                update = state
            }
        } while (!flow.c(expected, update))
    }

    override fun test(o: Any): Boolean {
        when (kind) {
            // Kind 23 matches when the descriptor in o equals the stored descriptor. Other kinds
            // return the negation of a() on the m_2 in value.
            23 -> return ((o as Q2.b_2).a as BluetoothGattDescriptor).equals(value as BluetoothGattDescriptor?)
            else -> return value.let { it as m_2 }.a().not()
        }
    }
}
