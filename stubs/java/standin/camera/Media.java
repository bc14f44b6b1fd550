// The stand-in camera: its media, an H.264 clip split into access units and a G.711 A-law sound.
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Read once from the files the settings name (clip, sound); shared by all cameras. */
final class Media {

    private static File clipLoaded, soundLoaded;
    private static List<byte[]> clip = Collections.emptyList();
    private static byte[] sound = new byte[0];

    private Media() {
    }

    /** the clip's access units, each Annex-B with its start codes (SPS/PPS/SEI go with the next slice) */
    static synchronized List<byte[]> clip() {
        File f = Camera.clipFile;
        if (!f.equals(clipLoaded)) {
            clipLoaded = f;
            clip = Collections.unmodifiableList(splitAccessUnits(read(f)));
        }
        return clip;
    }

    /** raw 8 kHz A-law bytes */
    static synchronized byte[] sound() {
        File f = Camera.soundFile;
        if (!f.equals(soundLoaded)) {
            soundLoaded = f;
            sound = read(f);
        }
        return sound;
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            System.out.println("standin camera: cannot read " + f.getAbsolutePath() + ": " + e);
            return new byte[0];
        }
    }

    /**
     * Splits an Annex-B stream on its start codes into access units: a unit ends before
     * a non-slice NAL unit (SPS, PPS, SEI, ...) or before a slice whose first_mb_in_slice
     * is 0 (the first slice of the next picture), once it holds a slice.
     */
    static List<byte[]> splitAccessUnits(byte[] s) {
        List<Integer> starts = new ArrayList<>();   // offsets of the start codes
        for (int i = 0; i + 3 <= s.length; i++) {
            if (s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1) {
                starts.add(i > 0 && s[i - 1] == 0 ? i - 1 : i);
                i += 2;
            }
        }
        List<byte[]> units = new ArrayList<>();
        int unitStart = -1;
        boolean hasSlice = false;
        for (int k = 0; k < starts.size(); k++) {
            int start = starts.get(k);
            int header = start + (s[start + 2] == 1 ? 3 : 4);
            if (header >= s.length) {
                break;
            }
            int type = s[header] & 0x1F;
            boolean slice = type >= 1 && type <= 5;
            boolean firstSlice = slice && header + 1 < s.length && (s[header + 1] & 0x80) != 0;
            if (unitStart >= 0 && hasSlice && (!slice || firstSlice)) {
                units.add(Arrays.copyOfRange(s, unitStart, start));
                unitStart = -1;
                hasSlice = false;
            }
            if (unitStart < 0) {
                unitStart = start;
            }
            hasSlice |= slice;
        }
        if (unitStart >= 0 && hasSlice) {
            units.add(Arrays.copyOfRange(s, unitStart, s.length));
        }
        return units;
    }
}
