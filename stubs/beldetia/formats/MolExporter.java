/*
 * Replacement of the toolkit's molecule exporter (outside code that can't be had). Formats:
 * "smiles" and "smarts" (written by CDK), "sdf" and "mol" (MDLWriter). After a ':' come options;
 * for SMILES and SMARTS, "T" followed by property names separated by ':' writes the values of
 * those properties after the line, separated by tabs; for SMILES, "u" writes unique SMILES.
 */
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.CDKBridge;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.ReactionRole;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import uk.ac.ebi.beam.Functions;
import uk.ac.ebi.beam.Graph;

public class MolExporter {

    /** What the SMILES written show: stereo, isotopes, atom maps, aromatic atoms in lower case. */
    private static final int SMILES_FLAVOR = SmiFlavor.Isomeric | SmiFlavor.AtomAtomMap | SmiFlavor.UseAromaticSymbols;

    private final OutputStream out;
    private final Writer writer;
    private final String format;
    private final List<String> fields = new ArrayList<>();

    public MolExporter(OutputStream out, String format) throws MolExportException {
        this.out = out;
        this.writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        int colon = format.indexOf(':');
        this.format = (colon < 0 ? format : format.substring(0, colon)).toLowerCase();
        if (!List.of("smiles", "smi", "smarts", "sdf", "mol").contains(this.format)) {
            throw new MolExportException("Unknown output format: " + format);
        }
        if (colon >= 0) {
            for (String option : format.substring(colon + 1).split(",")) {
                unique |= "u".equals(option);
                if (option.startsWith("T")) {
                    for (String field : option.substring(1).split(":")) {
                        if (!field.isEmpty()) {
                            fields.add(field);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the molecule.
     * @return true
     */
    public boolean write(Molecule m) throws MolExportException {
        try {
            writer.write(toText(m));
            writer.flush();
            return true;
        } catch (IOException e) {
            throw new MolExportException(e.getMessage(), e);
        }
    }

    private String toText(Molecule m) throws MolExportException {
        switch (format) {
            case "sdf":
                return MDLWriter.sdfRecord(m);
            case "mol":
                return MDLWriter.molfile(m);
            default:
                Molecule x = expanded(m);
                StringBuilder sb = new StringBuilder("smarts".equals(format) ? smarts(x) : unique ? uniqueSmiles(x) : smiles(x));
                for (String field : fields) {
                    String value = m.getProperty(field);
                    sb.append('\t').append(value == null ? "" : value.replace('\n', ' '));
                }
                return sb.append('\n').toString();
        }
    }

    /**
     * A copy of the molecule (of each component of a reaction) with its contracted groups expanded,
     * which SMILES and SMARTS have not.
     */
    private static Molecule expanded(Molecule m) {
        Molecule x = m.cloneMolecule();
        RxnMolecule rxn = RxnMolecule.getReaction(x);
        for (Molecule p : rxn == null ? List.of(x) : MDLWriter.components(rxn)) {
            p.expandSgroups();
        }
        return x;
    }

    /**
     * Flushes, and closes the stream unless it is the standard output or error.
     */
    public void close() throws MolExportException {
        try {
            writer.flush();
            if (out != System.out && out != System.err) {
                writer.close();
            }
        } catch (IOException e) {
            throw new MolExportException(e.getMessage(), e);
        }
    }

    /**
     * The molecule as text in the given format.
     */
    public static String exportToFormat(Molecule m, String format) throws MolExportException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        MolExporter e = new MolExporter(bytes, format);
        e.write(m);
        e.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String smiles(Molecule m) throws MolExportException {
        SmilesGenerator generator = new SmilesGenerator(SMILES_FLAVOR);
        try {
            RxnMolecule rxn = RxnMolecule.getReaction(m);
            if (rxn != null) {
                IReaction r = CDKBridge.getBuilder().newInstance(IReaction.class);
                for (Molecule c : rxn.getReactants()) {
                    r.addReactant(CDKBridge.toCDKWithStereo(c));
                }
                for (int i = 0; i < rxn.getAgentCount(); i++) {
                    r.addAgent(CDKBridge.toCDKWithStereo(rxn.getAgent(i)));
                }
                for (Molecule c : rxn.getProducts()) {
                    r.addProduct(CDKBridge.toCDKWithStereo(c));
                }
                return generator.create(r);
            }
            return generator.create(CDKBridge.toCDKWithStereo(m));
        } catch (CDKException e) {
            throw new MolExportException("Can not write SMILES: " + e.getMessage(), e);
        }
    }

    private static String smarts(Molecule m) {
        IAtomContainer c = CDKBridge.toCDK(m);
        QueryAtomContainer q = QueryAtomContainer.create(c, Expr.Type.ALIPHATIC_ELEMENT, Expr.Type.AROMATIC_ELEMENT,
            Expr.Type.FORMAL_CHARGE, Expr.Type.ISOTOPE, Expr.Type.SINGLE_OR_AROMATIC, Expr.Type.ALIPHATIC_ORDER);
        RxnMolecule rxn = RxnMolecule.getReaction(m);
        for (int i = 0; rxn != null && i < q.getAtomCount(); i++) {
            // the role of the atom's component: CDK's roles and the reaction's types are in one order
            long type = rxn.getComponentID((Molecule) m.getAtom(i).getParent()) >> 32;
            q.getAtom(i).setProperty(CDKConstants.REACTION_ROLE, ReactionRole.values()[(int) type]);
        }
        return Smarts.generate(q);
    }

    /** Option "u" of SMILES: unique SMILES. */
    private boolean unique;

    /**
     * The unique SMILES of a molecule: its aromatic rings made aromatic (CDK's Daylight model)
     * however they were drawn, its atoms and bonds put in the order of CDK's canonical labels
     * (elements, bonds, charges, hydrogens and isotopes, not atom maps), then written in that order
     * with stereo, isotopes and atom maps, the double bond marks turned so that the first is '/'.
     * A reaction is written as by the plain SMILES format.
     */
    private static String uniqueSmiles(Molecule m) throws MolExportException {
        if (RxnMolecule.getReaction(m) != null) {
            return smiles(m);
        }
        IAtomContainer c = CDKBridge.toCDKWithStereo(m);
        try {
            org.openscience.cdk.aromaticity.Kekulization.kekulize(c);
            new org.openscience.cdk.aromaticity.Aromaticity(org.openscience.cdk.aromaticity.ElectronDonation.daylight(),
                org.openscience.cdk.graph.Cycles.or(org.openscience.cdk.graph.Cycles.all(), org.openscience.cdk.graph.Cycles.all(6))).apply(c);
        } catch (CDKException e) {
            throw new MolExportException("Can not write unique SMILES: " + e.getMessage(), e);
        }
        long[] labels = org.openscience.cdk.graph.invariant.Canon.label(c, org.openscience.cdk.graph.GraphUtil.toAdjList(c), SmiFlavor.AtomicMass);
        org.openscience.cdk.interfaces.IAtom[] atoms = new org.openscience.cdk.interfaces.IAtom[labels.length];
        for (int i = 0; i < labels.length; i++) {
            atoms[(int) labels[i] - 1] = c.getAtom(i);
        }
        org.openscience.cdk.interfaces.IBond[] bonds = new org.openscience.cdk.interfaces.IBond[c.getBondCount()];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = c.getBond(i);
        }
        java.util.function.ToLongFunction<org.openscience.cdk.interfaces.IBond> low = b -> Math.min(labels[c.indexOf(b.getBegin())], labels[c.indexOf(b.getEnd())]);
        java.util.function.ToLongFunction<org.openscience.cdk.interfaces.IBond> high = b -> Math.max(labels[c.indexOf(b.getBegin())], labels[c.indexOf(b.getEnd())]);
        java.util.Arrays.sort(bonds, java.util.Comparator.comparingLong(low).thenComparingLong(high));
        c.setAtoms(atoms);
        c.setBonds(bonds);
        try {
            // the first double bond mark written as '/', however the input spelt it (CDK's SMILES engine)
            return Functions.normaliseDirectionalLabels(Graph.fromSmiles(new SmilesGenerator(SMILES_FLAVOR).create(c))).toSmiles();
        } catch (CDKException | IOException e) {
            throw new MolExportException("Can not write unique SMILES: " + e.getMessage(), e);
        }
    }
}
