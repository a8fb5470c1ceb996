// Stand-in for the PLM server's API (in memory), written from its callers.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;

import matrix.util.MatrixException;

/**
 * Runs server programs. Program P is the default-package class P_mxJPO on the class path: it is
 * made with its constructor (Context, String[]), then its method
 * (Context, String[]) is called.
 */
public final class JPO {

	private JPO() {
	}

	/**
	 * @return what the method returned
	 * @throws MatrixException when the program or the method is missing, or the method fails (a
	 *             MatrixException of the method is passed on as it is)
	 */
	public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args) throws MatrixException {
		Class<?> programClass;
		try {
			programClass = Class.forName(program + "_mxJPO", true, JPO.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new MatrixException("Program '" + program + "' does not exist");
		}
		String[] init = null == initArgs ? new String[0] : initArgs;
		String[] callArgs = null == args ? new String[0] : args;
		try {
			Object instance = programClass.getConstructor(Context.class, String[].class).newInstance(context, init);
			Method m = programClass.getMethod(method, Context.class, String[].class);
			return m.invoke(instance, context, callArgs);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof MatrixException) {
				throw (MatrixException) cause;
			}
			throw new MatrixException("Program '" + program + "' method '" + method + "' failed: " + cause, cause);
		} catch (NoSuchMethodException e) {
			throw new MatrixException("Program '" + program + "' has no method '" + method + "(Context, String[])'");
		} catch (ReflectiveOperationException e) {
			throw new MatrixException("Program '" + program + "' cannot be run: " + e, e);
		}
	}

	/** @return what the method returned, as that class (a primitive result comes boxed) */
	public static <T> T invoke(Context context, String program, String[] initArgs, String method, String[] args, Class<T> resultClass) throws MatrixException {
		Object result = invoke(context, program, initArgs, method, args);
		try {
			return resultClass.cast(result);
		} catch (ClassCastException e) {
			throw new MatrixException("Program '" + program + "' method '" + method + "' returned a " + result.getClass().getName() + ", not a " + resultClass.getName());
		}
	}

	/** @return the object (serializable) packed as program arguments, for unpackArgs */
	public static String[] packArgs(Object object) throws MatrixException {
		if (null != object && !(object instanceof Serializable)) {
			throw new MatrixException("Only a serializable object can be packed");
		}
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
			out.flush();
			return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) };
		} catch (IOException e) {
			throw new MatrixException("The object cannot be packed: " + e, e);
		}
	}

	/** @return the object packed by packArgs */
	public static Object unpackArgs(String[] args) throws MatrixException {
		if (null == args || args.length == 0 || null == args[0]) {
			throw new MatrixException("No packed arguments");
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			throw new MatrixException("The arguments cannot be unpacked: " + e, e);
		}
	}
}
