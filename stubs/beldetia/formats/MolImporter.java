/*
 * Replacement of the toolkit's molecule importer (outside code that can't be had). Reads a stream
 * of one or more molecules, the format detected from the text: SMILES and reaction SMILES lines
 * (parsed by CDK), MDL molfile, SDF with its data fields, RXN and R-group files. MDL files are
 * read by MDLReader, since CDK's reader turns aliased atoms into pseudo atoms and does not keep
 * atom values, stereo care marks and contracted groups.
 */
package beldetia.formats;

import beldetia.struc.CDKBridge;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter {

    private final BufferedReader reader;
    private final List<String> lines = new ArrayList<>();
    private int pos;
    private Boolean mdl;

    public MolImporter(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No input stream");
        }
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
    }

    /**
     * Reads the next molecule.
     * @return the molecule, or null at the end of the input
     * @throws MolFormatException if the next record can not be read; the next call reads the
     * record after it
     */
    public Molecule read() throws MolFormatException {
        while (pos < lines.size() && lines.get(pos).trim().isEmpty() && !isMdl()) {
            pos++;
        }
        if (pos >= lines.size()) {
            return null;
        }
        if (isMdl()) {
            int end = pos;
            while (end < lines.size() && !lines.get(end).startsWith("$$$$")) {
                end++;
            }
            List<String> record = lines.subList(pos, end);
            pos = end + 1;
            if (record.stream().allMatch(l -> l.trim().isEmpty())) {
                return pos < lines.size() ? read() : null;
            }
            return MDLReader.readRecord(record);
        }
        return importSmiles(lines.get(pos++).trim());
    }

    private boolean isMdl() {
        if (mdl == null) {
            mdl = lines.size() > 3 && (lines.get(0).startsWith("$RXN") || lines.get(0).startsWith("$MDL")
                || lines.get(3).contains("V2000") || lines.stream().anyMatch(l -> l.startsWith("M  END")));
        }
        return mdl;
    }

    public void close() throws IOException {
        reader.close();
    }

    /**
     * Reads one molecule from the text in the given format ("smiles", "smarts", "mol", "sdf",
     * "rxn"), or with the format detected when it is null.
     */
    public static Molecule importMol(String text, String format) throws MolFormatException {
        if ("smarts".equalsIgnoreCase(format)) {
            return importSmarts(text.trim());
        }
        if ("smiles".equalsIgnoreCase(format) || "smi".equalsIgnoreCase(format)) {
            return importSmiles(text.trim());
        }
        try {
            MolImporter importer = new MolImporter(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            Molecule m = importer.read();
            if (m == null) {
                throw new MolFormatException("No molecule in the text");
            }
            return m;
        } catch (MolFormatException e) {
            throw e;
        } catch (IOException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    /**
     * A SMILES or reaction SMILES line; text after the first blank is the molecule's name.
     */
    static Molecule importSmiles(String line) throws MolFormatException {
        String[] parts = line.split("\\s+", 2);
        SmilesParser parser = new SmilesParser(CDKBridge.getBuilder());
        parser.kekulise(false);
        try {
            Molecule m;
            if (parts[0].contains(">")) {
                m = toReaction(parser.parseReactionSmiles(parts[0]));
            } else {
                m = new Molecule();
                CDKBridge.fromCDK(parser.parseSmiles(parts[0]), m);
            }
            if (parts.length > 1) {
                m.setName(parts[1]);
            }
            return m;
        } catch (CDKException e) {
            throw new MolFormatException("Invalid SMILES \"" + parts[0] + "\": " + e.getMessage(), e);
        }
    }

    private static RxnMolecule toReaction(IReaction r) {
        RxnMolecule rxn = new RxnMolecule();
        addComponents(rxn, r.getReactants(), RxnMolecule.REACTANTS);
        addComponents(rxn, r.getAgents(), RxnMolecule.AGENTS);
        addComponents(rxn, r.getProducts(), RxnMolecule.PRODUCTS);
        return rxn;
    }

    private static void addComponents(RxnMolecule rxn, org.openscience.cdk.interfaces.IAtomContainerSet set, int type) {
        for (IAtomContainer c : set.atomContainers()) {
            Molecule m = new Molecule();
            CDKBridge.fromCDK(c, m);
            rxn.addComponent(m, type);
        }
    }

    /**
     * A SMARTS (or reaction SMARTS) query, parsed by CDK; the query keeps its SMARTS text as its
     * name.
     */
    static Molecule importSmarts(String smarts) throws MolFormatException {
        Molecule m;
        if (smarts.contains(">")) {
            String[] sides = smarts.split(">", -1);
            if (sides.length != 3) {
                throw new MolFormatException("Invalid reaction SMARTS \"" + smarts + "\"");
            }
            RxnMolecule rxn = new RxnMolecule();
            for (int type = RxnMolecule.REACTANTS; type <= RxnMolecule.PRODUCTS; type++) {
                if (!sides[type].isEmpty()) {
                    rxn.addComponent(importSmarts(sides[type]), type);
                }
            }
            m = rxn;
        } else {
            IAtomContainer c = CDKBridge.getBuilder().newAtomContainer();
            if (!Smarts.parse(c, smarts)) {
                throw new MolFormatException("Invalid SMARTS \"" + smarts + "\": " + Smarts.getLastErrorMesg());
            }
            m = new Molecule();
            CDKBridge.fromCDK(c, m);
        }
        m.setName(smarts);
        return m;
    }
}
