package kd.eafc.syset;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import host.Shell;
import host.Store;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.mvc.form.FormView;

/**
 * 测试用：在干净的平台替身上运行外壳命令，返回打印的内容
 */
public class ShellScript {

    public static String run(String... commands) {
        // Clearing at the start rather than the end keeps the previous run's data readable until
        // the next run begins.
        Store.clear();
        CacheFactory.clear();
        DB.reset();
        FormView.reset();
        // User and organisation are reset to 0 so no identity is carried over from an earlier
        // test.
        RequestContext.get().setCurrUserId(0L);
        RequestContext.get().setOrgId(0L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is UTF-8 with auto-flush, and the output is decoded with the same charset, so
        // Chinese messages survive the round trip.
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

    /** 一个空闲端口，给发票云替身用 */
    public static int freePort() {
        // Binding to port 0 lets the operating system pick a port; the socket is closed before
        // returning, so the port is only free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 存下的系统参数：eafc_configkey -> eafc_configvalue */
    public static Map<String, String> params() {
        Map<String, String> map = new HashMap<>();
        for (DynamicObject row : Store.load("eafc_global_params", null, null, 0)) {
            map.put(row.getString("eafc_configkey"), row.getString("eafc_configvalue"));
        }
        return map;
    }

    /** 输出中最后一次执行该命令之后的部分 */
    public static String after(String out, String command) {
        // The +1 starts the text just past the '>' of the last matching prompt. If the command was
        // never echoed, lastIndexOf gives −1 and the whole output is returned.
        return out.substring(out.lastIndexOf("> " + command + "\n") + 1);
    }
}
