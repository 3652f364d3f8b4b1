// Stand-in for Firebase Storage (not served here): a file in the local bucket folder.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(() -> new ByteArrayInputStream(bytes));
    }

    public UploadTask putFile(Uri uri) {
        return upload(() -> ((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null))
                .getContentResolver().openInputStream(uri));
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + file));
        }
        // Returns a file URI to the local copy; the real Storage returns an HTTPS download URL.
        return Tasks.forResult(Uri.fromFile(file));
    }

    private UploadTask upload(Source source) {
        try (InputStream in = source.open()) {
            // Uploads are local file copies that finish before the task is returned.
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this)));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    private interface Source {
        InputStream open() throws Exception;
    }
}
