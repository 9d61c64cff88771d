/*
 * Decodes a reading into an on/off prefix taken from its first byte and a list of six entries.
 * Each entry is built from the next pair of bytes into five flags and a code.
 */
package com.ge.monogram.status;

import com.ge.monogram.base.StatusDecoder;

import java.util.ArrayList;

public class StatusList extends StatusDecoder
{

    public final String prefix;
    public final ArrayList<StatusEntry> entries = new ArrayList<>();

    /**
     * An inner, non-static class, so entries can only be created through a StatusList instance.
     */
    public class StatusEntry
    {

        public final boolean flagA;
        public final boolean flagB;
        public final boolean flagC;
        public final boolean flagD;
        public final boolean flagE;

        public final int code;

        // Flags are taken from bits 0, 2, 3, 4 and 6 of the first byte
        public StatusEntry(int next, int letter)
        {

            flagA = (next & 1) == 1;
            flagB = (next >>> 1 >>> 1 & 1) == 1;
            flagC = (next >>> 1 >>> 1 >>> 1 & 1) == 1;
            flagD = (next >>> 1 >>> 1 >>> 1 >>> 1 & 1) == 1;
            flagE = (next >>> 1 >>> 1 >>> 1 >>> 1 >>> 1 >>> 1 & 1) == 1;
            // Only the low eight bits are compared, so 255 (0xFF) becomes code -1; any other value
            // is kept as it is, so 0x41 stays 65.
            if((byte) letter == -1){
                code = -1;
            }else {
                code = letter;
            }

        }

    }


    public StatusList(String input){


        // Null or one-character input gives -1 here, and so the dash prefix; any value other than
        // 0 or 1 also yields the dash.
        int left = !(input == null || input.length() < 2) ? parseHex(input, 0, 2) : -1;

        if (left == 0)
        {
            prefix = StatusDecoder.off.toUpperCase();
        } else if (left == 1)
        {
            prefix = StatusDecoder.on.toUpperCase();
        } else
        {
            prefix = ((byte) left == -1)? StatusDecoder.dash : StatusDecoder.dash;
        }

        // Six entries of two bytes each follow the first byte
        for (int i = 2; i <= 22; i += 4)
        {
            // i steps through 2, 6, 10, 14, 18 and 22, so each pass reads the flag byte at i and
            // the code byte at i+2, and the full loop reads up to character 26.
            int next = parseHex(input, i, i + 2);
            int letter = parseHex(input, i + 2, i + 4);
            StatusEntry entry = new StatusEntry(next, letter);

            entries.add(entry);
        }
    }


    public static StatusList parseSensor(String input){

        StatusList result;
        result = (StatusList) StatusDecoder.parse(input, "0x5520");

        return result;
    }
}
