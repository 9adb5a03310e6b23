/*
 * Part of the toolkit replacement (outside code that can't be had): writes the replacement's
 * molecules as MDL V2000 molfiles, SDF records and RXN files, with what MDLReader reads; a
 * molecule with multicentre groups as a V3000 molfile (v3000).
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MDLWriter {

    private static final String NL = "\n";

    private MDLWriter() {
    }

    /**
     * An SDF record: the molfile (or RXN file), the properties as data fields, and "$$$$".
     */
    static String sdfRecord(Molecule m) {
        StringBuilder sb = new StringBuilder(molfile(m));
        for (String key : m.getPropertyKeys()) {
            sb.append("> <").append(key).append('>').append(NL).append(m.getProperty(key)).append(NL).append(NL);
        }
        return sb.append("$$$$").append(NL).toString();
    }

    /**
     * The molecule as a molfile, or a reaction as an RXN file.
     */
    static String molfile(Molecule m) {
        RxnMolecule rxn = RxnMolecule.getReaction(m);
        if (rxn != null) {
            StringBuilder sb = new StringBuilder("$RXN").append(NL).append(m.getName()).append(NL)
                .append("  beldetia").append(NL).append(NL)
                .append(String.format("%3d%3d%3d", rxn.getReactantCount(), rxn.getProductCount(), rxn.getAgentCount())).append(NL);
            for (Molecule c : components(rxn)) {
                sb.append("$MOL").append(NL).append(ctab(c));
            }
            return sb.toString();
        }
        if (m instanceof RgMolecule && ((RgMolecule) m).getRgroupCount() > 0) {
            return rgfile((RgMolecule) m);
        }
        return ctab(m);
    }

    /**
     * The reactants, products and agents of the reaction, in the order of an RXN file.
     */
    static List<Molecule> components(RxnMolecule rxn) {
        List<Molecule> parts = new ArrayList<>(List.of(rxn.getReactants()));
        parts.addAll(List.of(rxn.getProducts()));
        for (int i = 0; i < rxn.getAgentCount(); i++) {
            parts.add(rxn.getAgent(i));
        }
        return parts;
    }

    private static String ctab(Molecule original) {
        // contracted groups are written with all their atoms, and without the expanded mark
        Molecule m = original.cloneMolecule();
        List<Sgroup> contracted = new ArrayList<>();
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            if (sg instanceof SuperatomSgroup && ((SuperatomSgroup) sg).isContracted()) {
                contracted.add(sg);
                ((SuperatomSgroup) sg).expand(0);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(m.getName()).append(NL);
        // A molecule of dimension 0 is still marked 2D, so MDLReader reads it back with dimension
        // 2. The format's user initials and date/time fields on this line are left empty.
        sb.append("  beldetia          ").append(m.getDim() == 3 ? "3D" : "2D").append(NL).append(NL);
        for (int i = 0; i < m.getSgroupCount(); i++) {
            if (m.getSgroup(i) instanceof MulticenterSgroup) {
                return v3000(sb, m);
            }
        }
        sb.append(String.format("%3d%3d  0  0%3d  0            999 V2000", m.getAtomCount(), m.getBondCount(), m.isAbsStereo() ? 1 : 0)).append(NL);
        List<String> props = new ArrayList<>();
        List<int[]> charges = new ArrayList<>();
        List<int[]> radicals = new ArrayList<>();
        List<int[]> isotopes = new ArrayList<>();
        List<int[]> rgroups = new ArrayList<>();
        List<int[]> attach = new ArrayList<>();
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            boolean stereoCare = false;
            for (int k = 0; k < a.getBondCount(); k++) {
                stereoCare |= (a.getBond(k).getFlags() & MolBond.STEREO_CARE) != 0;
            }
            String symbol = a.getAtno() == MolAtom.PSEUDO ? a.getAliasstr() : a.getSymbol();
            int valence = a.getValenceProp() < 0 ? 0 : a.getValenceProp() == 0 ? 15 : a.getValenceProp();
            Object h = a.getQProp("H");
            // The mass difference and charge columns are always written as 0, with the values
            // going to M  ISO and M  CHG lines instead. The atom parity, H0, inversion and
            // exact-change columns are also always 0.
            sb.append(String.format(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s%2d%3d  0%3d%3d%3d  0  0  0%3d  0  0",
                a.getX(), a.getY(), a.getZ(), symbol, 0, 0, h instanceof Integer ? (Integer) h + 1 : 0,
                stereoCare ? 1 : 0, valence, a.getAtomMap())).append(NL);
            if (a.getCharge() != 0) {
                charges.add(new int[] {i + 1, a.getCharge()});
            }
            if (a.getRadical() != 0) {
                radicals.add(new int[] {i + 1, a.getRadical()});
            }
            if (a.getMassno() != 0) {
                isotopes.add(new int[] {i + 1, a.getMassno()});
            }
            if (a.getAtno() == MolAtom.RGROUP) {
                rgroups.add(new int[] {i + 1, a.getRgroup()});
            }
            if (a.getAttach() != 0) {
                attach.add(new int[] {i + 1, a.getAttach()});
            }
            if (a.getAtno() == MolAtom.LIST || a.getAtno() == MolAtom.NOTLIST) {
                StringBuilder l = new StringBuilder(String.format("M  ALS %3d%3d %s ", i + 1, a.getList().length,
                    a.getAtno() == MolAtom.NOTLIST ? "T" : "F"));
                for (int e : a.getList()) {
                    l.append(String.format("%-4s", beldetia.struc.PeriodicSystem.getSymbol(e)));
                }
                props.add(l.toString());
            }
            if (a.getAliasstr() != null && a.getAtno() != MolAtom.PSEUDO) {
                props.add(String.format("A  %3d", i + 1));
                props.add(a.getAliasstr());
            }
            if (a.getExtraLabel() != null) {
                props.add(String.format("V  %3d %s", i + 1, a.getExtraLabel()));
            }
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            int s1 = b.getFlags() & MolBond.STEREO1_MASK;
            int stereo = s1 == MolBond.UP ? 1 : s1 == MolBond.DOWN ? 6 : s1 == MolBond.WAVY ? 4
                : (b.getFlags() & MolBond.STEREO2_MASK) == MolBond.CTUNSPEC ? 3 : 0;
            // The bond topology and reacting-centre columns are always written as 0.
            sb.append(String.format("%3d%3d%3d%3d  0  0  0", m.indexOf(b.getAtom1()) + 1, m.indexOf(b.getAtom2()) + 1,
                b.getType(), stereo)).append(NL);
        }
        pairLines(sb, "CHG", charges);
        pairLines(sb, "RAD", radicals);
        pairLines(sb, "ISO", isotopes);
        pairLines(sb, "RGP", rgroups);
        pairLines(sb, "APO", attach);
        for (String p : props) {
            sb.append(p).append(NL);
        }
        writeSgroups(sb, m, contracted);
        return sb.append("M  END").append(NL).toString();
    }

    /**
     * The V3000 connection table of a molecule with multicentre groups, with what readV3000
     * reads: atoms, bonds, the chiral flag; the central atom of a group is a "*" atom, and its
     * bond to the metal names the group's atoms (ENDPTS, ATTACH=ALL).
     */
    private static String v3000(StringBuilder sb, Molecule m) {
        // This branch writes only atoms, bonds, the chiral flag and multicentre groups. Superatom
        // and data S-groups, atom lists, aliases, R-group numbers, valences, hydrogen counts,
        // stereo care marks and the enhanced stereo groups that readV3000 reads are left out,
        // though the V2000 branch writes most of these.
        sb.append("  0  0  0     0  0            999 V3000").append(NL).append("M  V30 BEGIN CTAB").append(NL)
            .append(String.format("M  V30 COUNTS %d %d 0 0 %d", m.getAtomCount(), m.getBondCount(), m.isAbsStereo() ? 1 : 0))
            .append(NL).append("M  V30 BEGIN ATOM").append(NL);
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            sb.append(String.format(Locale.ROOT, "M  V30 %d %s %.4f %.4f %.4f %d", i + 1,
                a.getAtno() == MolAtom.PSEUDO ? a.getAliasstr() : a.getSymbol(), a.getX(), a.getY(), a.getZ(), a.getAtomMap()))
                .append(a.getCharge() != 0 ? " CHG=" + a.getCharge() : "").append(a.getRadical() != 0 ? " RAD=" + a.getRadical() : "")
                .append(a.getMassno() != 0 ? " MASS=" + a.getMassno() : "").append(NL);
        }
        sb.append("M  V30 END ATOM").append(NL).append("M  V30 BEGIN BOND").append(NL);
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            int s1 = b.getFlags() & MolBond.STEREO1_MASK;
            int cfg = s1 == MolBond.UP ? 1 : s1 == MolBond.DOWN ? 3 : s1 == MolBond.WAVY ? 2
                : (b.getFlags() & MolBond.STEREO2_MASK) == MolBond.CTUNSPEC ? 2 : 0;
            sb.append(String.format("M  V30 %d %d %d %d", i + 1, b.getType(), m.indexOf(b.getAtom1()) + 1, m.indexOf(b.getAtom2()) + 1))
                .append(cfg != 0 ? " CFG=" + cfg : "");
            for (int k = 0; k < m.getSgroupCount(); k++) {
                Sgroup sg = m.getSgroup(k);
                MolAtom centre = sg instanceof MulticenterSgroup ? ((MulticenterSgroup) sg).getCentralAtom() : null;
                if (centre != null && (b.getAtom1() == centre || b.getAtom2() == centre)) {
                    sb.append(" ENDPTS=(").append(sg.getAtomCount());
                    for (MolAtom a : sg.getAtomArray()) {
                        sb.append(' ').append(m.indexOf(a) + 1);
                    }
                    sb.append(") ATTACH=ALL");
                }
            }
            sb.append(NL);
        }
        return sb.append("M  V30 END BOND").append(NL).append("M  V30 END CTAB").append(NL).append("M  END").append(NL).toString();
    }

    private static void writeSgroups(StringBuilder sb, Molecule m, List<Sgroup> contracted) {
        // S-group bond lists (M  SBL) are not written, nor any other S-group line beyond STY, SAL,
        // SMT, SAP, SDS, SDT, SCD and SED.
        for (int i = 0; i < m.getSgroupCount(); i += 8) {
            int n = Math.min(8, m.getSgroupCount() - i);
            sb.append(String.format("M  STY%3d", n));
            for (int k = i; k < i + n; k++) {
                sb.append(String.format(" %3d %3s", k + 1, m.getSgroup(k).getType()));
            }
            sb.append(NL);
        }
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            MolAtom[] atoms = sg.getAtomArray();
            for (int k = 0; k < atoms.length; k += 15) {
                int n = Math.min(15, atoms.length - k);
                sb.append(String.format("M  SAL %3d%3d", i + 1, n));
                for (int j = k; j < k + n; j++) {
                    sb.append(String.format(" %3d", m.indexOf(atoms[j]) + 1));
                }
                sb.append(NL);
            }
            if (sg.getSubscript() != null) {
                sb.append(String.format("M  SMT %3d %s", i + 1, sg.getSubscript())).append(NL);
            }
            if (sg instanceof SuperatomSgroup) {
                SuperatomSgroup sup = (SuperatomSgroup) sg;
                List<MolAtom> ap = sup.getAttachmentAtoms();
                if (!ap.isEmpty()) {
                    sb.append(String.format("M  SAP %3d%3d", i + 1, ap.size()));
                    for (MolAtom a : ap) {
                        // Every attachment atom is written with leaving atom 0 and attachment id
                        // 1, whatever bond crosses the group there.
                        sb.append(String.format(" %3d%4d %-2s", m.indexOf(a) + 1, 0, "1"));
                    }
                    sb.append(NL);
                }
                if (!contracted.contains(sg)) {
                    sb.append(String.format("M  SDS EXP  1 %3d", i + 1)).append(NL);
                }
            }
            if (sg instanceof DataSgroup) {
                DataSgroup d = (DataSgroup) sg;
                // Only the field name follows the index; the SDT field type, description and units
                // are not written.
                sb.append(String.format("M  SDT %3d %s", i + 1, d.getFieldName() == null ? "" : d.getFieldName())).append(NL);
                String data = d.getData() == null ? "" : d.getData();
                for (int k = 0; k < data.length() || k == 0; k += 69) {
                    boolean last = k + 69 >= data.length();
                    sb.append(String.format("M  %s %3d %s", last ? "SED" : "SCD", i + 1,
                        data.substring(k, Math.min(data.length(), k + 69)))).append(NL);
                }
            }
        }
    }

    private static void pairLines(StringBuilder sb, String tag, List<int[]> pairs) {
        for (int i = 0; i < pairs.size(); i += 8) {
            int n = Math.min(8, pairs.size() - i);
            sb.append(String.format("M  %s%3d", tag, n));
            for (int k = i; k < i + n; k++) {
                sb.append(String.format(" %3d %3d", pairs.get(k)[0], pairs.get(k)[1]));
            }
            sb.append(NL);
        }
    }

    /**
     * An R-group query as an RGfile: the root structure, then the members of each R-group; the
     * attachment point atoms of a member are written as attachment flags (M  APO) of the atoms
     * they attach.
     */
    private static String rgfile(RgMolecule rg) {
        // No R-group logic lines (M  LOG) are written for the root structure.
        StringBuilder sb = new StringBuilder("$MDL  REV  1").append(NL).append("$MOL").append(NL)
            .append("$HDR").append(NL).append(rg.getName()).append(NL).append("  beldetia").append(NL).append(NL)
            .append("$END HDR").append(NL).append("$CTAB").append(NL).append(bareCtab(rg)).append("$END CTAB").append(NL);
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            sb.append("$RGP").append(NL).append(String.format("%4d", rg.getRgroupId(i))).append(NL);
            for (int k = 0; k < rg.getRgroupMemberCount(i); k++) {
                Molecule member = rg.getRgroupMember(i, k).cloneMolecule();
                for (MolAtom ap : member.getAtomArray()) {
                    int order = ap.getRgroupAttachmentPointOrder();
                    if (ap.getAtno() == MolAtom.ATTACHMENT && ap.getBondCount() == 1 && (order == 1 || order == 2)) {
                        MolAtom a = ap.getLigand(0);
                        a.setAttach(a.getAttach() | order);
                        member.removeAtom(ap);
                    }
                }
                sb.append("$CTAB").append(NL).append(bareCtab(member)).append("$END CTAB").append(NL);
            }
            sb.append("$END RGP").append(NL);
        }
        return sb.append("$END MOL").append(NL).toString();
    }

    /** The connection table of the molecule without the three header lines of a molfile. */
    private static String bareCtab(Molecule m) {
        return ctab(m).split(NL, 4)[3];
    }
}
