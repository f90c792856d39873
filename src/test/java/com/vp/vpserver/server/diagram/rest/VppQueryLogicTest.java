/*
 * Calls the static VppQueryLogic methods on the sample project file and checks the diagram list, a
 * PNG and an SVG thumbnail, one diagram's detail with its shapes, and the models shown on a second
 * diagram. Input that can't be found gives empty or null rather than an exception: an empty list
 * for a file that does not exist, and null detail for an unknown diagram id.
 */
package com.vp.vpserver.server.diagram.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import com.vp.vpserver.server.diagram.rest.VppQueryLogic.VppDiagramDTO;
import com.vp.vpserver.server.diagram.rest.VppQueryLogic.VppDiagramDetailDTO;
import com.vp.vpserver.server.diagram.rest.VppQueryLogic.VppShapeDTO;

/**
 * VppQueryLogic on the sample project file, read by the project reader stand-in.
 */
class VppQueryLogicTest {
    static final File SAMPLE = new File("stubs/sample/project.json");

    @Test
    void answersTheSampleProjectsDiagramsAndNothingForAMissingFile() {
        List<VppDiagramDTO> diagrams = VppQueryLogic.listDiagramsFromVpp(SAMPLE);
        // Only the two diagram ids, D1 then D2, are expected.
        assertEquals(Arrays.asList("D1", "D2"), diagrams.stream().map(VppDiagramDTO::getId).collect(Collectors.toList()));
        assertEquals("ClassDiagram", diagrams.get(0).getDiagramType());
        assertEquals(1700000900000L, diagrams.get(0).getPmLastModified());
        // A creation time that D2 lacks comes back as null, not zero.
        assertNull(diagrams.get(1).getPmCreateDateTime());

        byte[] png = VppQueryLogic.getDiagramThumbnail(SAMPLE, "D1");
        // Every PNG file starts with the signature byte 0x89 followed by P, N and G.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertTrue(VppQueryLogic.getDiagramThumbnailSvg(SAMPLE, "D1").startsWith("<svg"));

        VppDiagramDetailDTO detail = VppQueryLogic.getDiagramDetailFromVpp(SAMPLE, "D1");
        assertEquals("P1", detail.getParentModelId());
        assertEquals(7, detail.getShapes().size());
        // The fifth shape is the association, and its from and to fields give both the model ids
        // and the shape names.
        VppShapeDTO association = detail.getShapes().get(4);
        assertEquals("places", association.getModelElementName());
        assertEquals("C1 C2 Customer order", association.getFromModelId() + " " + association.getToModelId() + " "
                + association.getFromShapeName() + " " + association.getToShapeName());

        // The call returns JSON text; each element's id is read in order, so both the set and the
        // order of models are checked.
        JSONArray models = new JSONArray(VppQueryLogic.getModelsByDiagramFromVpp(SAMPLE, "D2"));
        assertEquals("[U1, U2, U3, A2, A3]", models.toList().stream().map(m -> ((java.util.Map<?, ?>) m).get("id"))
                .collect(Collectors.toList()).toString());

        assertTrue(VppQueryLogic.listDiagramsFromVpp(new File("missing.vpp")).isEmpty());
        assertNull(VppQueryLogic.getDiagramDetailFromVpp(SAMPLE, "D9"));
    }
}
