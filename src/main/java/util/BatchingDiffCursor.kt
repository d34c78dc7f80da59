package util

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.b

import app.diff.DiffSnapshot
import app.diff.DiffSource
import app.diff.VideoEncoder

import javax.security.auth.x500.X500Principal

/**
 * Reads attribute types and escaped characters of an RFC 2253 distinguished name,
 * and forwards list updates to a callback with the leading placeholder offset applied.
 */
class BatchingDiffCursor : ListUpdateCallback {
    @JvmField
    val dn: Any
    @JvmField
    var length: Int = 0
    @JvmField
    var chars: Any? = null
    @JvmField
    var pos: Int = 0
    @JvmField
    var nameBegin: Int = 0
    @JvmField
    var lastOp: Int = 0
    @JvmField
    var pendingOp: Int = 0

    /**
     * length is the full RFC 2253 string length and bounds every index the parsing methods read.
     */
    constructor(principal: X500Principal) {
        this.dn = principal.getName("RFC2253")
        this.length = (this.dn as String).length
    }

    /**
     * In this form the fields mean: length = leading placeholders, pos = trailing placeholders,
     * nameBegin = item count, lastOp and pendingOp = leading and trailing placeholder state (1
     * neither, 2 used for removals, 3 used for inserts).
     */
    constructor(oldList: DiffSource, newList: DiffSnapshot, callback: b) {
        this.dn = newList
        this.chars = callback
        val snapshot = oldList as DiffSnapshot
        this.length = snapshot.size
        this.pos = snapshot.offset
        this.nameBegin = snapshot.start
        this.lastOp = 1
        this.pendingOp = 1
    }

    /**
     * Both arguments are shifted past the leading placeholders, e.g. with length 3, 0 and 2 are
     * passed on as 3 and 5.
     */
    override fun a(from: Int, n: Int) {
        val offset = length
        (chars as b).a(from + offset, n + offset)
    }

    override fun b(position: Int, count: Int) {
        // Trailing placeholders take an insert only at or after the item count, and only while
        // they have not absorbed a removal (state 2).
        if (position < nameBegin || pendingOp == 2) {
            // Leading placeholders take only an insert at position 0, and only if no removal has
            // used them; otherwise just shift by length.
            if (position > 0 || lastOp == 2) {
                (chars as b).b(position + length, count)
            } else {
                // leading placeholders are turned into items first
                val maxRemoveFromOld = Math.min(count, length)
                // The converted range is the leading placeholders next to the items: with length 5
                // and count 3 that is indices 2..4, leaving length 2.
                if (maxRemoveFromOld > 0) {
                    // State 3 stops a later removal at 0 from turning items back into leading
                    // placeholders.
                    lastOp = 3
                    (chars as b).d(
                        0 - maxRemoveFromOld + length,
                        maxRemoveFromOld,
                        VideoEncoder.PLACEHOLDER_TO_ITEM
                    )
                    length -= maxRemoveFromOld
                }

                val remainingCount = count - maxRemoveFromOld
                if (remainingCount > 0) {
                    (chars as b).b(length, remainingCount)
                }
            }
        } else {
            // trailing placeholders are turned into items first
            val maxRemoveFromOld = Math.min(count, pos)
            // Trailing placeholders start right after the items, at length + position; with 4 of
            // them and 6 inserted, 4 convert, pos drops to 0 and 2 are inserted after them.
            if (maxRemoveFromOld > 0) {
                pendingOp = 3
                (chars as b).d(length + position, maxRemoveFromOld,
                                        VideoEncoder.PLACEHOLDER_TO_ITEM)
                pos -= maxRemoveFromOld
            }

            val remainingCount = count - maxRemoveFromOld
            if (remainingCount > 0) {
                (chars as b).b(
                    position + maxRemoveFromOld + length,
                    remainingCount
                )
            }
        }

        // The item count grows by every inserted position, converted or real.
        nameBegin += count
    }

    override fun c(position: Int, count: Int) {
        // Trailing placeholders take a removal only when it reaches the end of the items and they
        // have not absorbed inserts (state 3).
        if (position + count < nameBegin || pendingOp == 3) {
            if (position > 0 || lastOp == 3) {
                (chars as b).c(position + length, count)
            } else {
                // removed leading items become placeholders up to the new list's count
                val addedTotal = Math.max(0, Math.min((dn as DiffSnapshot).size - length, count))

                // The new list's size caps the conversion: size 10, length 7, count 5 gives 3
                // placeholders and 2 real removals; max keeps it at least 0.
                val remainingCount = count - addedTotal
                // Real removals go first, at index length, while it still marks the first item.
                if (remainingCount > 0) {
                    (chars as b).c(length, remainingCount)
                }

                if (addedTotal > 0) {
                    lastOp = 2
                    (chars as b).d(
                        length, addedTotal,
                        VideoEncoder.ITEM_TO_PLACEHOLDER
                    )
                    length += addedTotal
                }
            }
        } else {
            // removed trailing items become placeholders up to the new list's count
            val addedTotal = Math.max(0, Math.min((dn as DiffSnapshot).offset - pos, count))

            // With the new list's offset 4, pos 1 and count 5, 3 positions convert and 2 are
            // really removed.
            val remainingCount = count - addedTotal
            if (addedTotal > 0) {
                pendingOp = 2
                (chars as b).d(length + position, addedTotal,
                                        VideoEncoder.ITEM_TO_PLACEHOLDER)
                pos += addedTotal
            }

            // Converted positions stay in the list, so the real removals start after them.
            if (remainingCount > 0) {
                (chars as b).c(
                    position + addedTotal + length,
                    remainingCount
                )
            }
        }

        nameBegin -= count
    }

    override fun onChanged(from: Int, n: Int, payload: Any?) {
        val fromAdjusted = from + length
        (chars as b).d(fromAdjusted, n, payload)
    }

    /**
     * index and index + 1 must both lie before length; the result is 0..255, e.g. "4f" gives 4 *
     * 16 + 15 = 79.
     */
    fun readHexPair(index: Int): Int {
        // read two hexadecimal chars (upper or lower case)
        if (index + 1 >= length) {
            throw IllegalStateException("Malformed DN: $dn")
        }
        val result: Int
        val chars = this.chars as CharArray
        var b = chars[index].toInt()
        if (b >= '0'.toInt() && b <= '9'.toInt()) {
            result = b - '0'.toInt()
        } else if (b >= 'a'.toInt() && b <= 'f'.toInt()) {
            result = b - 'a'.toInt() + 10
        } else if (b >= 'A'.toInt() && b <= 'F'.toInt()) {
            result = b - 'A'.toInt() + 10
        } else {
            throw IllegalStateException("Malformed DN: $dn")
        }
        b = chars[index + 1].toInt()
        return when (b) {
            in (('0').toInt())..(('9').toInt()) -> {
                (result shl 4) + b - '0'.toInt()
            }
            in (('a').toInt())..(('f').toInt()) -> {
                (result shl 4) + b - 'a'.toInt() + 10
            }
            in (('A').toInt())..(('F').toInt()) -> {
                (result shl 4) + b - 'A'.toInt() + 10
            }
            else -> {
                throw IllegalStateException("Malformed DN: $dn")
            }
        }
    }

    /**
     * Call with pos on the backslash. On return pos indexes the last character consumed, not the
     * one after it.
     */
    fun nextDnChar(): Char {
        // we have just encountered a backslash ('\') in a DN string,
        // return the escaped char
        this.pos++
        if (this.pos == this.length) {
            throw IllegalStateException("Unexpected end of DN: $dn")
        }
        val chars = this.chars as CharArray
        // check for special chars
        when (val b = chars[this.pos]) {
            '"', '+', ',', ';', '<', '>', '\\',
            '=', ' ', '#', '*', '_', '%' ->
                return b // just return the char itself
        }
        // not a special char, should be a pair of hexadecimal digits
        val b1 = readHexPair(this.pos).toChar()
        this.pos++
        if (b1.toInt() < 128) {
            return b1
        }
        // we encountered a UTF-8 char, decode until '\' does not follow
        var value: Int
        val byteCount: Int
        // 0x80..0xBF are continuation bytes and nothing above 0xF7 leads; 0xC0..0xDF take one more
        // byte, up to 0xEF two, up to 0xF7 three.
        if (b1.toInt() < 192 || b1.toInt() > 247) {
            // either an invalid char or a UTF-8 tail char is invalid w/o a lead
            // return the replacement character and continue parsing
            return '?'
        } else if (b1.toInt() <= 223) {
            value = b1.toInt() and 0x1F
            byteCount = 1
        } else if (b1.toInt() <= 239) {
            value = b1.toInt() and 0x0F
            byteCount = 2
        } else {
            value = b1.toInt() and 0x07
            byteCount = 3
        }
        // e.g. \C3\A9: 0xC3 and 0x1F = 3, then (3 shl 6) + (0xA9 and 0x3F) = 192 + 41 = 233.
        for (i in 0 until byteCount) {
            // Each continuation byte must be its own backslash-escaped hex pair.
            this.pos++
            if (this.pos == this.length || chars[this.pos] != '\\') {
                // we expected a '\' char, return the replacement character
                // and continue parsing
                return '?'
            }
            this.pos++
            val b2 = readHexPair(this.pos).toChar()
            this.pos++
            if ((b2.toInt() and 0xC0) != 0x80) {
                // invalid tail UTF-8 char
                return '?'
            }
            value = value shl 6
            value += b2.toInt() and 0x3F
        }
        return value.toChar()
    }

    /**
     * Returns null when only spaces remain; otherwise the type spans nameBegin until lastOp
     * (exclusive) and pos is left on the first non-space after '='.
     */
    fun readAttributeType(): String? {
        val chars = this.chars as CharArray
        //skip any leading whitespace
        while (this.pos < this.length
            && chars[this.pos] == ' '
        ) {
            this.pos++
        }
        if (this.pos == this.length) {
            // all whitespace, no attribute to read
            return null
        }
        // mark the beginning of attribute
        this.nameBegin = this.pos
        // The first non-space character is always taken as part of the type.
        this.pos++
        // attribute type chars
        while (this.pos < this.length
            && chars[this.pos] != '='
            && chars[this.pos] != ' '
        ) {
            this.pos++
        }
        if (this.pos >= this.length) {
            throw IllegalStateException("Unexpected end of DN: $dn")
        }
        // mark the end of attribute
        this.lastOp = this.pos
        // Spaces may separate the type from '=', but only '=' may follow them.
        if (chars[this.pos] == ' ') {
            while (this.pos < this.length
                && chars[this.pos] != '='
                && chars[this.pos] == ' '
            ) {
                this.pos++
            }
            if (this.pos == this.length || chars[this.pos] != '=') {
                throw IllegalStateException("Unexpected end of DN: $dn")
            }
        }
        // skip '=' char
        this.pos++
        // skip whitespace
        while (this.pos < this.length
            && chars[this.pos] == ' '
        ) {
            this.pos++
        }
        // The prefix check ignores case and needs at least one character after "OID.", e.g.
        // "oid.1.2" yields "1.2".
        if (this.lastOp - this.nameBegin > 4
            && chars[this.nameBegin + 3] == '.' && (chars[this.nameBegin] == 'O' || chars[this.nameBegin] == 'o') && (chars[this.nameBegin + 1] == 'I' || chars[this.nameBegin + 1] == 'i') && (chars[this.nameBegin + 2] == 'D' || chars[this.nameBegin + 2] == 'd')
        ) {
            // attribute type is specified in oid form, remove the "OID." prefix
            this.nameBegin += 4
        }
        // return attribute type
        return String(chars, this.nameBegin, this.lastOp - this.nameBegin)
    }
}
