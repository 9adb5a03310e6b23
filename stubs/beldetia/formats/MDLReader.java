/*
 * Part of the toolkit replacement (outside code that can't be had): reads MDL V2000 molfiles, SDF
 * records with their data fields, RXN files and R-group files into the replacement's molecules,
 * keeping what the checkers look at: aliases of real atoms, atom values, pseudo atoms, query atoms
 * and bonds, atom lists, charges, radicals, isotopes, atom maps, valence and query fields,
 * stereo marks of bonds, stereo care marks, the chiral flag, R-groups and their attachment
 * points, and superatom, data and other S-groups. V3000 molfiles are read in part (readV3000),
 * with their multicentre groups.
 */
package beldetia.formats;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openscience.cdk.config.Isotopes;

final class MDLReader {

    private MDLReader() {
    }

    /**
     * One SDF record: a molfile, RXN or R-group file, followed by data fields.
     */
    static Molecule readRecord(List<String> record) throws MolFormatException {
        try {
            int[] pos = {0};
            Molecule m;
            if (record.get(0).startsWith("$RXN")) {
                m = readRxn(record, pos);
            } else if (record.get(0).startsWith("$MDL")) {
                m = readRgfile(record, pos);
            } else {
                m = readMolfile(record, pos, true, new Molecule());
            }
            readDataFields(record, pos[0], m);
            return m;
        } catch (RuntimeException e) {
            throw new MolFormatException("Invalid MDL record: " + e, e);
        }
    }

    private static void readDataFields(List<String> record, int pos, Molecule m) {
        while (pos < record.size()) {
            String line = record.get(pos++);
            int lt = line.indexOf('<');
            int gt = line.indexOf('>', lt + 1);
            if (line.startsWith(">") && lt > 0 && gt > lt) {
                String key = line.substring(lt + 1, gt);
                StringBuilder value = new StringBuilder();
                while (pos < record.size() && !record.get(pos).isEmpty()) {
                    if (value.length() > 0) {
                        value.append('\n');
                    }
                    value.append(record.get(pos++));
                }
                m.setProperty(key, value.toString());
            }
        }
    }

    private static RxnMolecule readRxn(List<String> lines, int[] pos) throws MolFormatException {
        RxnMolecule rxn = new RxnMolecule();
        rxn.setName(lines.get(1).trim());
        // Only the V2000 RXN layout is read here, with the counts in columns on the fifth line.
        // The counts line of a V3000 RXN file does not parse as columns, so that record ends in a
        // MolFormatException.
        String counts = lines.get(4);
        int reactants = intAt(counts, 0, 3);
        int products = intAt(counts, 3, 6);
        int agents = intAt(counts, 6, 9);
        pos[0] = 5;
        int[] types = new int[reactants + products + agents];
        for (int i = 0; i < types.length; i++) {
            types[i] = i < reactants ? RxnMolecule.REACTANTS : i < reactants + products ? RxnMolecule.PRODUCTS : RxnMolecule.AGENTS;
        }
        for (int type : types) {
            while (!lines.get(pos[0]).startsWith("$MOL")) {
                pos[0]++;
            }
            pos[0]++;
            rxn.addComponent(readMolfile(lines, pos, true, new Molecule()), type);
        }
        return rxn;
    }

    private static RgMolecule readRgfile(List<String> lines, int[] pos) throws MolFormatException {
        RgMolecule rg = new RgMolecule();
        int p = 0;
        while (!lines.get(p).startsWith("$HDR")) {
            p++;
        }
        rg.setName(lines.get(p + 1).trim());
        while (!lines.get(p).startsWith("$CTAB")) {
            p++;
        }
        pos[0] = p + 1;
        readMolfile(lines, pos, false, rg);
        int rgroup = 0;
        for (p = pos[0]; p < lines.size() && !lines.get(p).startsWith("$END MOL"); p++) {
            String line = lines.get(p);
            if (line.startsWith("$RGP")) {
                rgroup = Integer.parseInt(lines.get(++p).trim());
            } else if (line.startsWith("$CTAB")) {
                pos[0] = p + 1;
                rg.addRgroup(rgroup, attachmentPoints(readMolfile(lines, pos, false, new Molecule())));
                p = pos[0] - 1;
            }
        }
        pos[0] = p + 1;
        return rg;
    }

    /**
     * Reads a molfile (with its three header lines) or a bare connection table into the molecule,
     * and leaves pos after its "M  END" line.
     */
    static Molecule readMolfile(List<String> lines, int[] pos, boolean header, Molecule m) throws MolFormatException {
        int p = pos[0];
        String dimCode = "";
        if (header) {
            m.setName(lines.get(p).trim());
            String program = lines.get(p + 1);
            dimCode = program.length() >= 22 ? program.substring(20, 22) : "";
            p += 3;
        }
        String counts = lines.get(p++);
        if (counts.contains("V3000")) {
            pos[0] = readV3000(lines, p, m, dimCode);
            return m;
        }
        int natoms = intAt(counts, 0, 3);
        int nbonds = intAt(counts, 3, 6);
        m.setAbsStereo(intAt(counts, 12, 15) == 1);
        MolAtom[] atoms = new MolAtom[natoms];
        boolean[] stereoCare = new boolean[natoms];
        boolean nonzero = false;
        boolean nonzeroZ = false;
        // Only these atom-line columns are read here: coordinates, symbol, mass difference, charge
        // code, hydrogen count, stereo care box, valence and map number. The molfile format's atom
        // stereo parity, H0 designator, inversion and exact-change columns are passed over.
        for (int i = 0; i < natoms; i++) {
            String line = lines.get(p++);
            String symbol = field(line, 31, 34);
            MolAtom a = createAtom(symbol);
            a.setXYZ(doubleAt(line, 0, 10), doubleAt(line, 10, 20), doubleAt(line, 20, 30));
            nonzero |= a.getX() != 0 || a.getY() != 0;
            nonzeroZ |= a.getZ() != 0;
            int massDiff = intAt(line, 34, 36);
            if (massDiff != 0 && a.getAtno() < 128) {
                a.setMassno(majorMass(a.getAtno()) + massDiff);
            }
            int chg = intAt(line, 36, 39);
            if (chg == 4) {
                a.setRadical(MolAtom.RAD_DOUBLET);
            } else if (chg > 0 && chg < 8) {
                a.setCharge(4 - chg);
            }
            int hcount = intAt(line, 42, 45);
            if (hcount > 0) {
                a.setQProp("H", hcount - 1);
            }
            stereoCare[i] = intAt(line, 45, 48) == 1;
            int valence = intAt(line, 48, 51);
            if (valence > 0) {
                a.setValenceProp(valence == 15 ? 0 : valence);
            }
            a.setAtomMap(intAt(line, 60, 63));
            atoms[i] = a;
            m.add(a);
        }
        m.setDim("3D".equals(dimCode) || nonzeroZ ? 3 : "2D".equals(dimCode) || nonzero ? 2 : 0);
        // The molfile format's bond topology and reacting-centre columns are not read. Only the
        // two atoms, the type and the stereo code are.
        for (int i = 0; i < nbonds; i++) {
            String line = lines.get(p++);
            int i1 = intAt(line, 0, 3) - 1;
            int i2 = intAt(line, 3, 6) - 1;
            MolAtom a1 = atoms[i1];
            MolAtom a2 = atoms[i2];
            int type = intAt(line, 6, 9);
            int stereo = intAt(line, 9, 12);
            int flags = type;
            if (type == MolBond.SINGLE) {
                flags |= stereo == 1 ? MolBond.UP : stereo == 6 ? MolBond.DOWN : stereo == 4 ? MolBond.WAVY : 0;
            } else if (type == MolBond.DOUBLE && stereo == 3) {
                flags |= MolBond.CTUNSPEC;
            }
            if (type == MolBond.DOUBLE && stereoCare[i1] && stereoCare[i2]) {
                flags |= MolBond.STEREO_CARE;
            }
            m.add(new MolBond(a1, a2, flags));
        }
        p = readProperties(lines, p, m, atoms);
        pos[0] = p;
        return m;
    }

    private static int readProperties(List<String> lines, int p, Molecule m, MolAtom[] atoms) throws MolFormatException {
        boolean chargesReset = false;
        Map<Integer, Sgroup> sgroups = new HashMap<>();
        List<Integer> sgroupOrder = new ArrayList<>();
        Set<Integer> expanded = new HashSet<>();
        // A property line whose tag is not handled below is passed over with no effect. Examples
        // are the molfile format's S-group bond lists (M  SBL), R-group logic (M  LOG) and link
        // atom (M  LIN) lines.
        while (p < lines.size()) {
            String line = lines.get(p++);
            if (line.startsWith("M  END")) {
                break;
            }
            String tag = line.length() >= 6 ? line.substring(0, 6) : line;
            if (tag.equals("M  CHG") || tag.equals("M  RAD") || tag.equals("M  ISO")) {
                if (!chargesReset) {
                    for (MolAtom a : atoms) {
                        a.setCharge(0);
                        a.setRadical(0);
                        a.setMassno(0);
                    }
                    chargesReset = true;
                }
                int[][] pairs = pairs(line);
                for (int[] pr : pairs) {
                    MolAtom a = atoms[pr[0] - 1];
                    if (tag.equals("M  CHG")) {
                        a.setCharge(pr[1]);
                    } else if (tag.equals("M  RAD")) {
                        a.setRadical(pr[1]);
                    } else {
                        a.setMassno(pr[1]);
                    }
                }
            } else if (tag.equals("M  RGP")) {
                for (int[] pr : pairs(line)) {
                    atoms[pr[0] - 1].setRgroup(pr[1]);
                }
            } else if (tag.equals("M  APO")) {
                for (int[] pr : pairs(line)) {
                    atoms[pr[0] - 1].setAttach(pr[1]);
                }
            } else if (tag.equals("M  SUB") || tag.equals("M  UNS") || tag.equals("M  RBC")) {
                String prop = tag.equals("M  SUB") ? "s" : tag.equals("M  UNS") ? "u" : "rb";
                for (int[] pr : pairs(line)) {
                    atoms[pr[0] - 1].setQProp(prop, pr[1]);
                }
            } else if (tag.equals("M  ALS")) {
                MolAtom a = atoms[intAt(line, 7, 10) - 1];
                int n = intAt(line, 10, 13);
                boolean not = field(line, 14, 15).equals("T");
                int[] list = new int[n];
                for (int i = 0; i < n; i++) {
                    list[i] = PeriodicSystem.findAtomicNumber(field(line, 16 + 4 * i, 20 + 4 * i));
                }
                a.setAtno(not ? MolAtom.NOTLIST : MolAtom.LIST);
                a.setList(list);
            } else if (line.startsWith("A  ")) {
                atoms[intAt(line, 3, 6) - 1].setAliasstr(lines.get(p++).trim());
            } else if (line.startsWith("V  ")) {
                atoms[intAt(line, 3, 6) - 1].setExtraLabel(line.length() > 7 ? line.substring(7).trim() : "");
            } else if (line.startsWith("G  ")) {
                // A group abbreviation entry and its text line are skipped, and no abbreviation is
                // kept on the atom.
                p++;
            } else if (tag.equals("M  STY")) {
                int n = intAt(line, 6, 9);
                for (int i = 0; i < n; i++) {
                    int idx = intAt(line, 10 + 8 * i, 13 + 8 * i);
                    String type = field(line, 14 + 8 * i, 17 + 8 * i);
                    // Only SUP and DAT get their own class; any other type, such as the format's
                    // SRU, MUL or GEN groups, becomes a plain Sgroup. This reader gives such a
                    // group only its atoms (M  SAL) and subscript (M  SMT).
                    Sgroup sg = "SUP".equals(type) ? new SuperatomSgroup(m)
                        : "DAT".equals(type) ? new DataSgroup(m) : new Sgroup(m, type);
                    sgroups.put(idx, sg);
                    sgroupOrder.add(idx);
                }
            } else if (tag.equals("M  SAL")) {
                Sgroup sg = sgroup(sgroups, line);
                int n = intAt(line, 10, 13);
                for (int i = 0; i < n; i++) {
                    sg.add(atoms[intAt(line, 14 + 4 * i, 17 + 4 * i) - 1]);
                }
            } else if (tag.equals("M  SMT")) {
                sgroup(sgroups, line).setSubscript(line.length() > 11 ? line.substring(11).trim() : "");
            } else if (tag.equals("M  SDS")) {
                // The state keyword in the line is not checked, so any M  SDS line marks its
                // groups as expanded. The molfile format names the state (EXP) in the line itself.
                int n = intAt(line, 10, 13);
                for (int i = 0; i < n; i++) {
                    expanded.add(intAt(line, 14 + 4 * i, 17 + 4 * i));
                }
            } else if (tag.equals("M  SAP")) {
                Sgroup sg = sgroup(sgroups, line);
                int n = intAt(line, 10, 13);
                for (int i = 0; i < n; i++) {
                    // Each SAP triplet is read only for its attachment atom; its leaving atom and
                    // attachment id are ignored.
                    int inner = intAt(line, 14 + 11 * i, 17 + 11 * i);
                    if (sg instanceof SuperatomSgroup && inner > 0) {
                        ((SuperatomSgroup) sg).addAttachmentAtom(atoms[inner - 1]);
                    }
                }
            } else if (tag.equals("M  SDT")) {
                Sgroup sg = sgroup(sgroups, line);
                // Only the field name is kept. The format's field type, description, units and
                // later SDT columns are not read.
                if (sg instanceof DataSgroup) {
                    ((DataSgroup) sg).setFieldName(field(line, 11, 41));
                }
            } else if (tag.equals("M  SCD") || tag.equals("M  SED")) {
                Sgroup sg = sgroup(sgroups, line);
                if (sg instanceof DataSgroup) {
                    DataSgroup d = (DataSgroup) sg;
                    String text = line.length() > 11 ? line.substring(11) : "";
                    d.setData(d.getData() == null ? text : d.getData() + text);
                }
            }
        }
        for (Integer idx : sgroupOrder) {
            m.addSgroup(sgroups.get(idx), false);
        }
        for (Integer idx : sgroupOrder) {
            Sgroup sg = sgroups.get(idx);
            if (sg instanceof SuperatomSgroup && !expanded.contains(idx)) {
                ((SuperatomSgroup) sg).contract(0);
            }
        }
        return p;
    }

    private static Sgroup sgroup(Map<Integer, Sgroup> sgroups, String line) throws MolFormatException {
        Sgroup sg = sgroups.get(intAt(line, 7, 10));
        if (sg == null) {
            throw new MolFormatException("Undefined S-group in: " + line);
        }
        return sg;
    }

    private static MolAtom createAtom(String symbol) {
        switch (symbol) {
            case "A":
                return new MolAtom(MolAtom.ANY);
            case "Q":
                return new MolAtom(MolAtom.HETERO);
            case "L":
                return new MolAtom(MolAtom.LIST);
            case "LP":
                return new MolAtom(MolAtom.LP);
            case "*":
                return new MolAtom(MolAtom.STAR);
            case "R#":
                return new MolAtom(MolAtom.RGROUP);
            case "D":
            case "T": {
                MolAtom h = new MolAtom(1);
                h.setMassno("D".equals(symbol) ? 2 : 3);
                return h;
            }
            default:
                int atno = PeriodicSystem.findAtomicNumber(symbol);
                if (atno > 0) {
                    return new MolAtom(atno);
                }
                MolAtom pseudo = new MolAtom(MolAtom.PSEUDO);
                pseudo.setAliasstr(symbol);
                return pseudo;
        }
    }

    private static int majorMass(int atno) {
        try {
            return Isotopes.getInstance().getMajorIsotope(atno).getMassNumber();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The (atom, value) pairs of an "M  XXXnn8 aaa vvv ..." property line. */
    private static int[][] pairs(String line) {
        int n = intAt(line, 6, 9);
        int[][] result = new int[n][2];
        for (int i = 0; i < n; i++) {
            result[i][0] = intAt(line, 10 + 8 * i, 13 + 8 * i);
            result[i][1] = intAt(line, 14 + 8 * i, 17 + 8 * i);
        }
        return result;
    }

    static String field(String line, int from, int to) {
        if (from >= line.length()) {
            return "";
        }
        return line.substring(from, Math.min(to, line.length())).trim();
    }

    static int intAt(String line, int from, int to) {
        String f = field(line, from, to);
        return f.isEmpty() ? 0 : Integer.parseInt(f);
    }

    private static double doubleAt(String line, int from, int to) {
        String f = field(line, from, to);
        return f.isEmpty() ? 0 : Double.parseDouble(f);
    }

    /**
     * Turns the attachment point flags (M  APO) of an R-group member into attachment point atoms,
     * as the toolkit holds them: one atom per attachment point, of the flag's order (1 or 2),
     * bonded by a single bond to the flagged atom and placed away from its other neighbours.
     */
    private static Molecule attachmentPoints(Molecule member) {
        for (MolAtom a : member.getAtomArray()) {
            for (int order = 1; order <= 2; order++) {
                if ((a.getAttach() & order) != 0) {
                    MolImportUtil.addCleanedRgroupAttachmentPoint(a, order, MolBond.SINGLE);
                }
            }
            a.setAttach(0);
        }
        return member;
    }

    /**
     * Reads the connection table of a V3000 molfile, from after its counts line to "M  END":
     * the atoms with their element, coordinates, map, charge, radical and mass; the bonds with
     * their type and stereo mark; the chiral flag; the enhanced stereo groups (MDLV30/STEABS,
     * STERACn, STERELn collections); and multicentre groups, a "*" atom bonded with ENDPTS=(n a1 ...
     * an) ATTACH=ALL. Other blocks and properties are skipped.
     */
    private static int readV3000(List<String> lines, int p, Molecule m, String dimCode) throws MolFormatException {
        Map<Integer, MolAtom> byIndex = new HashMap<>();
        String block = "";
        boolean nonzero = false;
        boolean nonzeroZ = false;
        while (p < lines.size() && !lines.get(p).startsWith("M  END")) {
            StringBuilder sb = new StringBuilder(v30(lines.get(p++)));
            while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '-' && p < lines.size()) {
                sb.setLength(sb.length() - 1);
                sb.append(v30(lines.get(p++)));
            }
            String[] f = sb.toString().trim().split("\\s+");
            if (f[0].equals("BEGIN") || f[0].equals("END")) {
                block = f[0].equals("BEGIN") && f.length > 1 ? f[1] : "";
            } else if (f[0].equals("COUNTS")) {
                m.setAbsStereo(f.length > 5 && f[5].equals("1"));
            } else if (block.equals("ATOM")) {
                MolAtom a = createAtom(f[1]);
                a.setXYZ(Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                nonzero |= a.getX() != 0 || a.getY() != 0;
                nonzeroZ |= a.getZ() != 0;
                a.setAtomMap(Integer.parseInt(f[5]));
                // RGROUPS and the other V3000 atom properties are not read, so an R# atom read
                // here gets no R-group number from the file.
                for (int i = 6; i < f.length; i++) {
                    String[] kv = f[i].split("=", 2);
                    if (kv[0].equals("CHG")) {
                        a.setCharge(Integer.parseInt(kv[1]));
                    } else if (kv[0].equals("RAD")) {
                        a.setRadical(Integer.parseInt(kv[1]));
                    } else if (kv[0].equals("MASS")) {
                        a.setMassno(Integer.parseInt(kv[1]));
                    }
                }
                byIndex.put(Integer.parseInt(f[0]), a);
                m.add(a);
            } else if (block.equals("BOND")) {
                int type = Integer.parseInt(f[1]);
                int flags = type;
                for (int i = 4; i < f.length; i++) {
                    int cfg = f[i].startsWith("CFG=") ? Integer.parseInt(f[i].substring(4)) : 0;
                    if (type == MolBond.SINGLE) {
                        flags |= cfg == 1 ? MolBond.UP : cfg == 3 ? MolBond.DOWN : cfg == 2 ? MolBond.WAVY : 0;
                    } else if (type == MolBond.DOUBLE && cfg == 2) {
                        flags |= MolBond.CTUNSPEC;
                    }
                }
                MolAtom a1 = byIndex.get(Integer.parseInt(f[2]));
                MolAtom a2 = byIndex.get(Integer.parseInt(f[3]));
                if (sb.indexOf("ATTACH=ALL") > 0) {
                    // a multicentre bond: its "*" end is the centre of the group of the ENDPTS atoms
                    MolAtom centre = a1.getAtno() == MolAtom.STAR ? a1 : a2;
                    centre.setAtno(MolAtom.MULTICENTER);
                    MulticenterSgroup sg = new MulticenterSgroup(m);
                    int from = sb.indexOf("ENDPTS=(") + 8;
                    String[] ids = sb.substring(from, sb.indexOf(")", from)).trim().split("\\s+");
                    for (int i = 1; i < ids.length; i++) {
                        sg.add(byIndex.get(Integer.parseInt(ids[i])));
                    }
                    sg.setCentralAtom(centre);
                    m.addSgroup(sg, false);
                }
                m.add(new MolBond(a1, a2, flags));
            } else if (block.equals("COLLECTION") && f[0].startsWith("MDLV30/STE")) {
                String kind = f[0].substring(10);
                int type = kind.startsWith("ABS") ? MolAtom.STGRP_ABS : kind.startsWith("RAC") ? MolAtom.STGRP_AND : MolAtom.STGRP_OR;
                int number = kind.length() > 3 ? Integer.parseInt(kind.substring(3)) : 0;
                String list = sb.substring(sb.indexOf("(") + 1, sb.indexOf(")")).trim();
                String[] ids = list.split("\\s+");
                for (int i = 1; i < ids.length; i++) {
                    byIndex.get(Integer.parseInt(ids[i])).setStereoGroup(type, number);
                }
            }
        }
        if (p >= lines.size()) {
            throw new MolFormatException("V3000 molfile without M  END");
        }
        m.setDim("3D".equals(dimCode) || nonzeroZ ? 3 : "2D".equals(dimCode) || nonzero ? 2 : 0);
        return p + 1;
    }

    /** The text of a V3000 line after its "M  V30 " prefix. */
    private static String v30(String line) {
        return line.length() > 7 ? line.substring(7) : "";
    }
}
