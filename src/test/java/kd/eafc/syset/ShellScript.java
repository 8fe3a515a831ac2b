package kd.eafc.syset;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import host.Shell;
import host.Store;
import kd.bos.cache.CacheFactory;
import kd.bos.db.DB;
import kd.bos.mvc.form.FormView;

/**
 * 测试用：在干净的平台替身上运行外壳命令，返回打印的内容
 */
public class ShellScript {

    public static String run(String... commands) {
        Store.clear();
        CacheFactory.clear();
        DB.reset();
        FormView.reset();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, "UTF-8")) {
            Shell shell = new Shell(out);
            for (String command : commands) {
                shell.execute(command);
            }
            shell.stopCloud();
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
