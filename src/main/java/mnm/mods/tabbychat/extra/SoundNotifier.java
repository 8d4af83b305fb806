package mnm.mods.tabbychat.extra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.spi.AudioFileReader;

import mnm.mods.tabbychat.TabbyChat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Plays a channel's notification sound: a game sound event ({@code mc:<id>}) or an audio file
 * from the sounds folder, through Java Sound.
 */
public final class SoundNotifier {

    private static final String MC = "mc:";
    /**
     * Audio is judged by the name's ending, any case; "aiff?" matches both aif and aiff.
     */
    private static final Pattern AUDIO = Pattern.compile(".*\\.(wav|aiff?|au|ogg|mp3)", Pattern.CASE_INSENSITIVE);
    /** Whether an installed Java Sound reader decodes MP3; looked up once. */
    private static final boolean MP3 = ServiceLoader.load(AudioFileReader.class).stream()
            .anyMatch(p -> p.type().getName().toLowerCase(Locale.ROOT).matches(".*(mpeg|mp3).*"));

    private SoundNotifier() {}

    /** The game's sound ids as {@code mc:<id>}, then the audio files of the sounds folder by name. */
    public static List<String> listAvailable() {
        List<String> sounds = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            // The minecraft namespace is dropped: minecraft:a.b lists as mc:a.b, other:c as
            // mc:other:c; play reads both forms back.
            sounds.add(MC + ("minecraft".equals(id.namespace()) ? id.path() : id.toString()));
        }
        // Regular files with an audio ending only; list gives null when the folder cannot be read.
        String[] files = getSoundsFolder().list((dir, name) -> AUDIO.matcher(name).matches()
                && new File(dir, name).isFile());
        if (files != null) {
            // File.list has no set order, so names are sorted.
            Arrays.sort(files);
            sounds.addAll(Arrays.asList(files));
        }
        return sounds;
    }

    /** The folder custom sound files live in; made when missing. */
    public static File getSoundsFolder() {
        File dir = new File(TabbyChat.getInstance().getDataFolder(), "sounds");
        // The mkdirs result is not checked; a missing folder shows up as a null list.
        dir.mkdirs();
        return dir;
    }

    public static boolean isMp3SupportAvailable() {
        return MP3;
    }

    /** Plays the sound without waiting for it; null plays nothing. Failures are only logged. */
    public static void play(String sound) {
        if (sound == null) return;
        if (sound.startsWith(MC)) {
            String id = sound.substring(MC.length());
            // No colon means the minecraft namespace, as listAvailable writes it.
            int colon = id.indexOf(':');
            SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(colon < 0
                    ? new ResourceLocation("minecraft", id)
                    : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1)));
            if (event == null) {
                TabbyChat.getLogger().warn("Unknown sound event {}", id);
            } else {
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, 1.0f));
            }
            return;
        }
        try {
            // Anything not starting with mc: is a file name in the sounds folder.
            File file = new File(getSoundsFolder(), sound);
            Clip clip = AudioSystem.getClip();
            // Java Sound reads no Ogg Vorbis by itself, so .ogg files go through stb_vorbis.
            try (AudioInputStream in = file.getName().toLowerCase(Locale.ROOT).endsWith(".ogg")
                    ? decodeOgg(file) : AudioSystem.getAudioInputStream(file)) {
                // Compressed or odd PCM (u-law, 8/24 bit, MP3) becomes plain 16-bit PCM for the line.
                AudioFormat f = in.getFormat();
                // E.g. 8-bit mono at 22050 Hz becomes 2-byte frames at 22050 Hz; rate and channels
                // are kept.
                clip.open(AudioSystem.getAudioInputStream(
                        new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in));
            }
            // Playback does not block; the clip closes itself on STOP, freeing its line.
            clip.addLineListener(e -> {
                if (e.getType() == LineEvent.Type.STOP) clip.close();
            });
            clip.start();
        } catch (Exception | LinkageError e) {
            TabbyChat.getLogger().warn("Could not play sound " + sound, e);
        }
    }

    /** Decodes a whole Ogg Vorbis file with stb_vorbis into 16-bit little-endian PCM. */
    private static AudioInputStream decodeOgg(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // LWJGL needs a direct buffer; flip makes it readable from 0 to the file's length.
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
        // The two out values live on LWJGL's stack and are freed when this block ends.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1);
            IntBuffer rate = stack.mallocInt(1);
            // Interleaved 16-bit samples allocated by stb_vorbis, or null when decoding fails.
            ShortBuffer samples = STBVorbis.stb_vorbis_decode_memory(data, channels, rate);
            if (samples == null) throw new IOException("Not an Ogg Vorbis file: " + file);
            // Two bytes per sample: one second of 44100 Hz stereo is 88200 samples, 176400 bytes.
            byte[] pcm = new byte[samples.remaining() * 2];
            ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
            // The samples are already copied to the heap; the native buffer must not be read after
            // this.
            MemoryUtil.memFree(samples);
            AudioFormat format = new AudioFormat(rate.get(0), 16, channels.get(0), true, false);
            // Length in frames: 176400 bytes / 4 bytes per stereo frame = 44100.
            return new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / format.getFrameSize());
        }
    }
}
