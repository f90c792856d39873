/*
 * For one model element, apply empties the diagram folder, renders the element's diagram into it
 * with DiagramImageExporter, then walks the resulting files. Each file's size goes into the disk
 * usage, and the file is uploaded as a PNG under the org, project and branch prefix. An upload
 * error is logged for that file only, so the remaining files are still uploaded.
 */
package app.biz;

import java.io.File;
import java.io.IOException;

import com.vp.vpserver.server.model.TWPublishDiagram;

import app.core.ModelElement;
import app.core.ModelRepository;
import app.io.DiskUsageCounter;
import app.log.Logger;
import app.plugin.ModelPlugin;
import app.render.DiagramModel;
import app.sync.DiagramImageExporter;
import app.sync.ImageUploader;

/**
 * Writes a diagram's image files: renders the diagram into its folder (basePath/diagramId), adds
 * the bytes of the files to the disk usage and uploads each file to the storage bucket as
 * orgId/projectId/branchId/fileName.
 */
public class ResourceCopy implements ModelPlugin {
    /** Folder of the diagram's files. */
    private final String path;
    private final int orgId;
    private final String projectId;
    private final String branchId;
    /** Disk usage the written bytes are added to; null when nobody counts them. */
    private final DiskUsageCounter diskUsage;

    public ResourceCopy(final String path, final int orgId, final String projectId, final String branchId,
                        final DiskUsageCounter diskUsage) {
        this.path = path;
        this.orgId = orgId;
        this.projectId = projectId;
        this.branchId = branchId;
        this.diskUsage = diskUsage;
    }

    @Override
    public void apply(final ModelElement element, final ModelRepository repository) {
        final File folder = new File(path);
        // Files of an earlier rendering are dropped first, so only this rendering is counted and
        // uploaded.
        final File[] previous = folder.listFiles();
        if (previous != null) {
            for (File file : previous) {
                file.delete();
            }
        }
        final TWPublishDiagram diagram = new TWPublishDiagram();
        diagram.setId(element.getId());
        // The exporter gets a TWPublishDiagram that carries only the element's id, plus the
        // project and a DiagramModel wrapping the element.
        DiagramImageExporter.export(repository.getProject(), diagram, new DiagramModel(element), folder, null);

        // Example: orgId 7, projectId "p" and Database.defaultBranch returning "b" give "7/p/b/",
        // so a file a.png uploads as "7/p/b/a.png".
        final String objectFolder = orgId + "/" + projectId + "/" + Database.defaultBranch(branchId) + "/";
        for (File file : folder.listFiles()) {
            if (diskUsage != null) {
                // Bytes are counted before the upload, so a file whose upload fails is still
                // counted.
                diskUsage.add(file.length());
            }
            try {
                new ImageUploader(objectFolder + file.getName(), file, "image/png").upload();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}
