/*
 * Reads diagram information from a VPP project file through VppQuery and turns it into plain DTO
 * objects or a JSON string. Each static query method first checks that the file exists and, where
 * one is needed, that the diagram id is non-null. It then opens a fresh VppQuery on the absolute
 * path, makes one call, and closes the query in a finally block, so no query handle is shared
 * between calls. Exceptions raised by the query calls are logged and replaced by an empty result:
 * an empty list, null, or the text "[]".
 */
package com.vp.vpserver.server.diagram.rest;

import com.vp.vppquery.Diagram;
import com.vp.vppquery.DiagramDetail;
import com.vp.vppquery.VppQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class VppQueryLogic {

	/**
	 * Summary of one diagram, built by listDiagramsFromVpp from a Diagram; the no-argument
	 * constructor and setters also allow it to be filled field by field.
	 */
	public static class VppDiagramDTO {
		private String id;
		private String name;
		private String diagramType;
		/**
		 * Boxed Long rather than long, so an unset value can be held as null.
		 */
		private Long pmCreateDateTime;
		private Long pmLastModified;

		public VppDiagramDTO() {
		}

		public VppDiagramDTO(String id, String name, String diagramType, Long pmCreateDateTime,
				Long pmLastModified) {
			this.id = id;
			this.name = name;
			this.diagramType = diagramType;
			this.pmCreateDateTime = pmCreateDateTime;
			this.pmLastModified = pmLastModified;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDiagramType() {
			return diagramType;
		}

		public void setDiagramType(String diagramType) {
			this.diagramType = diagramType;
		}

		public Long getPmCreateDateTime() {
			return pmCreateDateTime;
		}

		public void setPmCreateDateTime(Long pmCreateDateTime) {
			this.pmCreateDateTime = pmCreateDateTime;
		}

		public Long getPmLastModified() {
			return pmLastModified;
		}

		public void setPmLastModified(Long pmLastModified) {
			this.pmLastModified = pmLastModified;
		}
	}

	/**
	 * Fuller view of one diagram than VppDiagramDTO: it adds the parent model id and the shapes,
	 * all copied from a DiagramDetail in the second constructor.
	 */
	public static class VppDiagramDetailDTO {
		private String id;
		private String name;
		private String diagramType;
		private String parentModelId;
		private Long pmCreateDateTime;
		private Long pmLastModified;
		private List<VppShapeDTO> shapes;

		public VppDiagramDetailDTO() {
		}

		/**
		 * The detail must be non-null, because it is dereferenced directly;
		 * getDiagramDetailFromVpp checks for null before calling this.
		 */
		public VppDiagramDetailDTO(DiagramDetail diagramDetail) {
			this.id = diagramDetail.getId();
			this.name = diagramDetail.getName();
			this.diagramType = diagramDetail.getDiagramType();
			this.parentModelId = diagramDetail.getParentModelId();
			this.pmCreateDateTime = diagramDetail.getPmCreateDateTime();
			this.pmLastModified = diagramDetail.getPmLastModified();
			// The list is created before the array is read, so a detail whose shape array is null
			// still yields an empty list rather than a null field. Only setShapes can make the
			// field null.
			List<VppShapeDTO> shapeList = new ArrayList<>();
			com.vp.vppquery.Shape[] shapes = diagramDetail.getShapes();
			if (shapes != null) {
				// Shapes are converted one by one in array order, so the list keeps the source
				// order: an array of three shapes gives three VppShapeDTO entries at the same
				// positions.
				for (com.vp.vppquery.Shape shape : shapes) {
					shapeList.add(new VppShapeDTO(shape));
				}
			}
			this.shapes = shapeList;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDiagramType() {
			return diagramType;
		}

		public void setDiagramType(String diagramType) {
			this.diagramType = diagramType;
		}

		public String getParentModelId() {
			return parentModelId;
		}

		public void setParentModelId(String parentModelId) {
			this.parentModelId = parentModelId;
		}

		public Long getPmCreateDateTime() {
			return pmCreateDateTime;
		}

		public void setPmCreateDateTime(Long pmCreateDateTime) {
			this.pmCreateDateTime = pmCreateDateTime;
		}

		public Long getPmLastModified() {
			return pmLastModified;
		}

		public void setPmLastModified(Long pmLastModified) {
			this.pmLastModified = pmLastModified;
		}

		public List<VppShapeDTO> getShapes() {
			return shapes;
		}

		public void setShapes(List<VppShapeDTO> shapes) {
			this.shapes = shapes;
		}
	}

	/**
	 * Flat copy of one shape. Every field is taken from the matching getter of
	 * com.vp.vppquery.Shape.
	 */
	public static class VppShapeDTO {
		private String shapeType;
		private String modelElementId;
		private String modelElementName;
		private String fromModelId;
		private String toModelId;
		private String fromShapeName;
		private String toShapeName;
		private String fromShapeType;
		private String toShapeType;

		public VppShapeDTO() {
		}

		/**
		 * The shape must be non-null; a null entry in the array would throw here and abort the
		 * detail conversion.
		 */
		public VppShapeDTO(com.vp.vppquery.Shape shape) {
			this.shapeType = shape.getShapeType();
			this.modelElementId = shape.getModelElementId();
			this.modelElementName = shape.getModelElementName();
			this.fromModelId = shape.getFromModelId();
			this.toModelId = shape.getToModelId();
			this.fromShapeName = shape.getFromShapeName();
			this.toShapeName = shape.getToShapeName();
			this.fromShapeType = shape.getFromShapeType();
			this.toShapeType = shape.getToShapeType();
		}

		public String getShapeType() {
			return shapeType;
		}

		public void setShapeType(String shapeType) {
			this.shapeType = shapeType;
		}

		public String getModelElementId() {
			return modelElementId;
		}

		public void setModelElementId(String modelElementId) {
			this.modelElementId = modelElementId;
		}

		public String getModelElementName() {
			return modelElementName;
		}

		public void setModelElementName(String modelElementName) {
			this.modelElementName = modelElementName;
		}

		public String getFromModelId() {
			return fromModelId;
		}

		public void setFromModelId(String fromModelId) {
			this.fromModelId = fromModelId;
		}

		public String getToModelId() {
			return toModelId;
		}

		public void setToModelId(String toModelId) {
			this.toModelId = toModelId;
		}

		public String getFromShapeName() {
			return fromShapeName;
		}

		public void setFromShapeName(String fromShapeName) {
			this.fromShapeName = fromShapeName;
		}

		public String getToShapeName() {
			return toShapeName;
		}

		public void setToShapeName(String toShapeName) {
			this.toShapeName = toShapeName;
		}

		public String getFromShapeType() {
			return fromShapeType;
		}

		public void setFromShapeType(String fromShapeType) {
			this.fromShapeType = fromShapeType;
		}

		public String getToShapeType() {
			return toShapeType;
		}

		public void setToShapeType(String toShapeType) {
			this.toShapeType = toShapeType;
		}
	}

	/**
	 * Returns a list that is never null: missing input, a null array and failures all give an
	 * empty list, or a partial one.
	 */
	public static List<VppDiagramDTO> listDiagramsFromVpp(File vppFile) {
		List<VppDiagramDTO> result = new ArrayList<>();
		if (vppFile == null || !vppFile.exists()) {
			return result;
		}
		// The query is constructed before the try, so an exception from the constructor is not
		// caught or logged here and propagates to the caller.
		VppQuery vppQuery = new VppQuery(vppFile.getAbsolutePath());
		try {
			Diagram[] diagrams = vppQuery.listDiagrams();
			if (diagrams != null) {
				for (Diagram d : diagrams) {
					result.add(new VppDiagramDTO(d.getId(), d.getName(), d.getType(),
							d.getPmCreateDateTime(), d.getPmLastModified()));
				}
			}
		} catch (Exception e) {
			// Entries added before the exception stay in the result. For example, if the third
			// diagram fails to convert, the caller still receives the first two.
			Logger.error("Failed to list diagrams from VPP: " + vppFile.getAbsolutePath());
			Logger.logException(e);
		} finally {
			// Runs on normal return and after a caught exception, so the file handle held by the
			// query is released on both paths.
			vppQuery.close();
		}
		return result;
	}

	/**
	 * Returns the preview bytes from VppQuery, or null if the file is missing, the id is null, or
	 * the call throws.
	 */
	public static byte[] getDiagramThumbnail(File vppFile, String diagramId) {
		if (vppFile == null || !vppFile.exists() || diagramId == null) {
			return null;
		}
		VppQuery vppQuery = new VppQuery(vppFile.getAbsolutePath());
		try {
			// Returning from inside the try still runs the finally block, so the query is closed
			// before the bytes reach the caller.
			return vppQuery.getDiagramPreview(diagramId);
		} catch (Exception e) {
			Logger.error("Failed to get diagram thumbnail: " + diagramId);
			Logger.logException(e);
		} finally {
			vppQuery.close();
		}
		return null;
	}

	/**
	 * SVG counterpart of getDiagramThumbnail with the same guards and cleanup. Its log message is
	 * identical, so log lines do not show which variant failed.
	 */
	public static String getDiagramThumbnailSvg(File vppFile, String diagramId) {
		if (vppFile == null || !vppFile.exists() || diagramId == null) {
			return null;
		}
		VppQuery vppQuery = new VppQuery(vppFile.getAbsolutePath());
		try {
			return vppQuery.getDiagramPreviewSvg(diagramId);
		} catch (Exception e) {
			Logger.error("Failed to get diagram thumbnail: " + diagramId);
			Logger.logException(e);
		} finally {
			vppQuery.close();
		}
		return null;
	}

	public static VppDiagramDetailDTO getDiagramDetailFromVpp(File vppFile, String diagramId) {
		if (vppFile == null || !vppFile.exists() || diagramId == null) {
			return null;
		}
		VppQuery vppQuery = new VppQuery(vppFile.getAbsolutePath());
		try {
			DiagramDetail diagramDetail = vppQuery.getDiagram(diagramId, true);
			// A missing diagram and a failed query both produce null, so a caller cannot tell "not
			// found" from an error by the return value.
			if (diagramDetail == null) {
				return null;
			}
			return new VppDiagramDetailDTO(diagramDetail);
		} catch (Exception e) {
			Logger.error("Failed to get diagram detail: " + diagramId);
			Logger.logException(e);
		} finally {
			vppQuery.close();
		}
		return null;
	}

	/**
	 * Passes the library's JSON text through without parsing it. The guard and failure paths
	 * return the literal "[]", an empty JSON array, instead of null.
	 */
	public static String getModelsByDiagramFromVpp(File vppFile, String diagramId) {
		if (vppFile == null || !vppFile.exists() || diagramId == null) {
			return "[]";
		}
		VppQuery vppQuery = new VppQuery(vppFile.getAbsolutePath());
		try {
			return vppQuery.getModelsByDiagramJson(diagramId);
		} catch (Exception e) {
			Logger.error("Failed to get models by diagram: " + diagramId);
			Logger.logException(e);
		} finally {
			vppQuery.close();
		}
		return "[]";
	}
}
