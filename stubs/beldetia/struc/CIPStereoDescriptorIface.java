/*
 * Replacement of the toolkit's CIP stereo descriptor (outside code that can't be had): the kind
 * of a stereo unit that has a CIP descriptor, and its stereo-active parts.
 */
package beldetia.struc;

import java.util.List;

public interface CIPStereoDescriptorIface {

    /** Kinds of CIP stereo units. */
    enum CIPType {
        /** An axis of hindered rotation (atropisomerism). */
        ATROP
    }

    CIPType getType();

    /**
     * The atoms that carry the stereo unit, each with the ligands its descriptor is taken from.
     */
    List<StereoActivePart> getStereoActiveParts();
}
