/*
 * Mimics the recorder with plain files and sends nothing over the network, so submitAllRecords
 * here never fails for lack of connectivity or credentials the way the real upload can.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Kinesis recorder of aws-android-sdk-kinesis, which no registry here serves,
 * and for its streams. Saved records wait, one a line, in "STREAM.pending" in the directory;
 * submitAllRecords appends them in order to "STREAM.stream", which stands in for the Kinesis
 * stream, and drops them.
 */
public class KinesisRecorder {

    private static final String PENDING = ".pending";

    private final File directory;

    /**
     * Region and credentials are dropped here; the real recorder uses them to sign and route its
     * requests to Kinesis.
     */
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {

        this.directory = directory;
    }

    public synchronized void saveRecord(String data, String streamName) {

        try {
            append(new File(directory, streamName + PENDING), (data + "\n").getBytes("UTF-8"));

        } catch (IOException e) {
            throw new AmazonClientException("Could not save a record for " + streamName, e);
        }
    }

    public synchronized void submitAllRecords() {

        File[] files = directory.listFiles();
        if (files == null)
            throw new AmazonClientException("Could not read " + directory);

        for (File pending : files) {

            String name = pending.getName();
            if (!name.endsWith(PENDING))
                continue;

            String streamName = name.substring(0, name.length() - PENDING.length());
            try {
                append(new File(directory, streamName + ".stream"), read(pending));

            } catch (IOException e) {
                throw new AmazonClientException("Could not submit the records of " + streamName, e);
            }
            if (!pending.delete())
                throw new AmazonClientException("Could not drop the submitted records of " + streamName);
        }
    }

    private static void append(File file, byte[] bytes) throws IOException {

        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static byte[] read(File file) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, count);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
