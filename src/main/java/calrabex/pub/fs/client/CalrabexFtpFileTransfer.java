package calrabex.pub.fs.client;

// PLACEHOLDER phase 2
public abstract class CalrabexFtpFileTransfer extends AbstractFileTranfer {
}
