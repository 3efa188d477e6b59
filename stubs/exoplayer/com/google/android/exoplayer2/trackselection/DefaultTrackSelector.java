// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: holds selection parameters the player applies to MediaPlayer.
package com.google.android.exoplayer2.trackselection;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.exoplayer2.source.TrackGroupArray;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory trackSelectionFactory;
    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /** Replaces the parameters (null keeps the current ones) and tells the player when they changed. */
    public void setParameters(Parameters parameters) {
        // A null argument is ignored here, whereas ExoPlayer's method throws a
        // NullPointerException for it.
        if (parameters == null || parameters.equals(this.parameters)) {
            return;
        }
        this.parameters = parameters;
        invalidate();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    /**
     * Immutable selection parameters: which renderers are disabled and, per renderer index, the chosen
     * SelectionOverride. The TrackGroupArray given with an override is not kept: overrides are keyed by
     * renderer index alone.
     */
    public static final class Parameters implements Parcelable {
        /**
         * Only these two settings are held, while ExoPlayer's Parameters also carries language,
         * size and bitrate preferences.
         */
        private final Set<Integer> disabledRenderers;
        private final Map<Integer, SelectionOverride> selectionOverrides;

        private Parameters(Set<Integer> disabledRenderers, Map<Integer, SelectionOverride> selectionOverrides) {
            this.disabledRenderers = Collections.unmodifiableSet(new TreeSet<>(disabledRenderers));
            this.selectionOverrides = Collections.unmodifiableMap(new TreeMap<>(selectionOverrides));
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        /**
         * Because groups is ignored, any override stored for the renderer counts, whereas
         * ExoPlayer matches only the TrackGroupArray the override was set with.
         */
        public boolean hasSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            return selectionOverrides.containsKey(rendererIndex);
        }

        /** Returns the renderer's override, or null when it has none (or an explicit null one). */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            return selectionOverrides.get(rendererIndex);
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Parameters)) return false;
            Parameters p = (Parameters) o;
            return disabledRenderers.equals(p.disabledRenderers) && selectionOverrides.equals(p.selectionOverrides);
        }

        @Override
        public int hashCode() {
            return 31 * disabledRenderers.hashCode() + selectionOverrides.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This layout holds only the two collections, so it differs from the parcel that
            // ExoPlayer's Parameters writes, which carries its further preferences too.
            dest.writeInt(disabledRenderers.size());
            for (int rendererIndex : disabledRenderers) {
                dest.writeInt(rendererIndex);
            }
            dest.writeInt(selectionOverrides.size());
            for (Map.Entry<Integer, SelectionOverride> entry : selectionOverrides.entrySet()) {
                dest.writeInt(entry.getKey());
                dest.writeInt(entry.getValue() == null ? 0 : 1);
                if (entry.getValue() != null) {
                    entry.getValue().writeToParcel(dest, flags);
                }
            }
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                Set<Integer> disabled = new TreeSet<>();
                for (int i = in.readInt(); i > 0; i--) {
                    disabled.add(in.readInt());
                }
                Map<Integer, SelectionOverride> overrides = new TreeMap<>();
                for (int i = in.readInt(); i > 0; i--) {
                    int rendererIndex = in.readInt();
                    overrides.put(rendererIndex, in.readInt() == 0 ? null : SelectionOverride.CREATOR.createFromParcel(in));
                }
                return new Parameters(disabled, overrides);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /** Builds {@link Parameters}; every setter returns this builder. */
    public static final class ParametersBuilder {
        private final Set<Integer> disabledRenderers;
        private final Map<Integer, SelectionOverride> selectionOverrides;

        public ParametersBuilder() {
            disabledRenderers = new TreeSet<>();
            selectionOverrides = new TreeMap<>();
        }

        private ParametersBuilder(Parameters parameters) {
            disabledRenderers = new TreeSet<>(parameters.disabledRenderers);
            selectionOverrides = new TreeMap<>(parameters.selectionOverrides);
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        /**
         * groups is dropped, so a second override for the same renderer replaces the first even
         * for other groups, whereas ExoPlayer keeps one per TrackGroupArray.
         */
        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            selectionOverrides.put(rendererIndex, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            selectionOverrides.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(disabledRenderers, selectionOverrides);
        }
    }

    /** Selects the given tracks of the group at groupIndex in a renderer's TrackGroupArray. */
    public static final class SelectionOverride implements Parcelable {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // Tracks keep their given order, whereas ExoPlayer sorts them, so overrides with
            // tracks 2,1 and 1,2 are unequal here.
            this.tracks = tracks.clone();
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SelectionOverride)) return false;
            SelectionOverride other = (SelectionOverride) o;
            return groupIndex == other.groupIndex && Arrays.equals(tracks, other.tracks);
        }

        @Override
        public int hashCode() {
            return 31 * groupIndex + Arrays.hashCode(tracks);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(groupIndex);
            dest.writeIntArray(tracks);
        }

        public static final Creator<SelectionOverride> CREATOR = new Creator<SelectionOverride>() {
            @Override
            public SelectionOverride createFromParcel(Parcel in) {
                int groupIndex = in.readInt();
                return new SelectionOverride(groupIndex, in.createIntArray());
            }

            @Override
            public SelectionOverride[] newArray(int size) {
                return new SelectionOverride[size];
            }
        };
    }
}
