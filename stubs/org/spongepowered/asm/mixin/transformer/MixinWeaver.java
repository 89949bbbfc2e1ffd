// Stand-in for SpongePowered Mixin 0.8: a small build-time weaver in place of Mixin's runtime transformer.
// It applies a mixin config to the compiled classes with the features SolreLix's mixins use: added interfaces,
// copied @Unique and overriding members (with field initialisers), @Shadow dropped, and @Inject at HEAD, TAIL
// and RETURN, cancellable, on static and instance targets, several targets per mixin, through the refmap.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MixinWeaver {
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    private final Path classes;
    private final Map<String, ClassNode> targets = new LinkedHashMap<>();
    /** Returns added by cancellable HEAD injections: RETURN and TAIL injections skip them, as in Mixin. */
    private final Set<AbstractInsnNode> earlyReturns = new HashSet<>();

    private MixinWeaver(Path classes) {
        this.classes = classes;
    }

    /** Arguments: the classes folder, then the mixin config names found in it. */
    public static void main(String[] args) throws IOException {
        MixinWeaver weaver = new MixinWeaver(Path.of(args[0]));
        for (int i = 1; i < args.length; i++) {
            weaver.applyConfig(args[i]);
        }
        weaver.write();
    }

    private void applyConfig(String configName) throws IOException {
        // Only the package, refmap and mixin lists of the config are read. Mixin also honours
        // config keys such as priority and plugin, which are ignored here.
        JsonObject config = JsonParser.parseString(Files.readString(classes.resolve(configName))).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        JsonObject mappings = new JsonObject();
        if (config.has("refmap")) {
            mappings = JsonParser.parseString(Files.readString(classes.resolve(config.get("refmap").getAsString())))
                    .getAsJsonObject().getAsJsonObject("mappings");
        }
        // All three lists are woven into the same class files, so client and server mixins are
        // both applied. Mixin applies the client list only on the game client and the server list
        // only on a dedicated server.
        for (String section : new String[] {"mixins", "client", "server"}) {
            if (!config.has(section)) {
                continue;
            }
            for (JsonElement name : config.getAsJsonArray(section)) {
                ClassNode mixin = read((pkg + "." + name.getAsString()).replace('.', '/'));
                JsonObject refs = mappings.getAsJsonObject(mixin.name);
                AnnotationNode annotation = annotation(mixin.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/Mixin;");
                // Targets come only from the annotation's value classes. The @Mixin targets
                // strings, which Mixin accepts for classes that cannot be named in code, are never
                // read, so a mixin that uses only them is woven into nothing.
                for (Object target : (List<?>) value(annotation, "value", List.of())) {
                    String internal = ((Type) target).getInternalName();
                    ClassNode node = targets.get(internal);
                    if (node == null) {
                        node = read(internal);
                        targets.put(internal, node);
                    }
                    apply(mixin, node, refs == null ? new JsonObject() : refs);
                }
            }
        }
    }

    private ClassNode read(String internalName) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(classes.resolve(internalName + ".class"))).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private void write() throws IOException {
        for (ClassNode node : targets.values()) {
            ClassWriter writer = new HierarchyWriter();
            node.accept(writer);
            Files.write(classes.resolve(node.name + ".class"), writer.toByteArray());
        }
    }

    private void apply(ClassNode mixin, ClassNode target, JsonObject refs) {
        String marker = "mixin$" + mixin.name.replace('/', '$');
        for (FieldNode field : target.fields) {
            if (field.name.equals(marker)) {
                return; // woven by an earlier build
            }
        }
        // This marker lets a later run over the same class files skip a mixin that is already
        // woven. Mixin transforms each class as it is loaded, so it always starts from the unwoven
        // bytes.
        target.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC, marker, "Z", null, null));
        for (String itf : mixin.interfaces) {
            if (!target.interfaces.contains(itf)) {
                target.interfaces.add(itf);
            }
        }
        for (FieldNode field : mixin.fields) {
            if (!has(field.invisibleAnnotations, "Shadow")) {
                target.fields.add(new FieldNode(field.access, field.name, field.desc, field.signature, field.value));
            }
        }
        Map<String, String> renamed = new HashMap<>();
        for (MethodNode method : mixin.methods) {
            if (has(method.invisibleAnnotations, "Inject") || (method.access & Opcodes.ACC_SYNTHETIC) != 0) {
                renamed.put(method.name + method.desc, "handler$" + mixin.name.substring(mixin.name.lastIndexOf('/') + 1) + "$" + method.name);
            }
        }
        for (MethodNode method : mixin.methods) {
            if (method.name.equals("<init>")) {
                mergeInitialisers(mixin, target, method, renamed);
            } else if (method.name.equals("<clinit>")) {
                MethodNode clinit = findOrCreateClinit(target);
                clinit.instructions.insert(copyCode(mixin, target, method, renamed, true));
            } else if ((method.access & Opcodes.ACC_ABSTRACT) == 0 && !has(method.invisibleAnnotations, "Shadow")) {
                String name = renamed.getOrDefault(method.name + method.desc, method.name);
                target.methods.removeIf(m -> m.name.equals(name) && m.desc.equals(method.desc));
                MethodNode copy = new MethodNode(method.access, name,
                        method.desc.replace("L" + mixin.name + ";", "L" + target.name + ";"), method.signature,
                        method.exceptions.toArray(new String[0]));
                copy.instructions = copyCode(mixin, target, method, renamed, false);
                for (TryCatchBlockNode block : method.tryCatchBlocks) {
                    copy.tryCatchBlocks.add(new TryCatchBlockNode(labels.get(block.start), labels.get(block.end),
                            labels.get(block.handler), block.type));
                }
                copy.maxLocals = method.maxLocals;
                copy.maxStack = method.maxStack;
                target.methods.add(copy);
            }
        }
        for (MethodNode method : mixin.methods) {
            AnnotationNode inject = annotation(method.invisibleAnnotations, "Lorg/spongepowered/asm/mixin/injection/Inject;");
            if (inject != null) {
                inject(target, method, renamed.get(method.name + method.desc), inject, refs);
            }
        }
    }

    /** The labels of the last copied method, old to new. */
    private final Map<LabelNode, LabelNode> labels = new HashMap<>();

    /** Copies a method's code into the target: owners and synthetic/handler names are moved to the target. */
    private InsnList copyCode(ClassNode mixin, ClassNode target, MethodNode method, Map<String, String> renamed,
                              boolean dropReturn) {
        labels.clear();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof LabelNode label) {
                labels.put(label, new LabelNode());
            }
        }
        InsnList out = new InsnList();
        for (AbstractInsnNode insn : method.instructions) {
            if (dropReturn && insn.getOpcode() == Opcodes.RETURN) {
                continue;
            }
            AbstractInsnNode copy = insn.clone(labels);
            if (copy == null) {
                continue;
            }
            String from = "L" + mixin.name + ";";
            String to = "L" + target.name + ";";
            if (copy instanceof FieldInsnNode f) {
                f.owner = f.owner.equals(mixin.name) ? target.name : f.owner;
                f.desc = f.desc.replace(from, to);
            } else if (copy instanceof MethodInsnNode m) {
                if (m.owner.equals(mixin.name)) {
                    m.owner = target.name;
                    m.name = renamed.getOrDefault(m.name + m.desc, m.name);
                }
                m.desc = m.desc.replace(from, to);
            } else if (copy instanceof TypeInsnNode t && t.desc.equals(mixin.name)) {
                t.desc = target.name;
            } else if (copy instanceof LdcInsnNode l && l.cst instanceof Type type && type.getInternalName().equals(mixin.name)) {
                l.cst = Type.getObjectType(target.name);
            } else if (copy instanceof InvokeDynamicInsnNode indy) {
                indy.desc = indy.desc.replace(from, to);
                for (int i = 0; i < indy.bsmArgs.length; i++) {
                    if (indy.bsmArgs[i] instanceof Handle h) {
                        boolean own = h.getOwner().equals(mixin.name);
                        indy.bsmArgs[i] = new Handle(h.getTag(), own ? target.name : h.getOwner(),
                                own ? renamed.getOrDefault(h.getName() + h.getDesc(), h.getName()) : h.getName(),
                                h.getDesc().replace(from, to), h.isInterface());
                    } else if (indy.bsmArgs[i] instanceof Type type && type.getSort() == Type.METHOD) {
                        indy.bsmArgs[i] = Type.getMethodType(type.getDescriptor().replace(from, to));
                    }
                }
            }
            out.add(copy);
        }
        return out;
    }

    /** Field initialisers of the mixin run at the end of every target constructor that calls super. */
    private void mergeInitialisers(ClassNode mixin, ClassNode target, MethodNode init, Map<String, String> renamed) {
        InsnList code = copyCode(mixin, target, init, renamed, true);
        AbstractInsnNode insn = code.getFirst();
        while (insn != null && !(insn instanceof MethodInsnNode m && m.name.equals("<init>") && m.getOpcode() == Opcodes.INVOKESPECIAL)) {
            AbstractInsnNode next = insn.getNext();
            code.remove(insn);
            insn = next;
        }
        if (insn == null) {
            return;
        }
        code.remove(insn);
        for (MethodNode ctor : target.methods) {
            if (!ctor.name.equals("<init>") || callsThis(ctor, target)) {
                continue;
            }
            for (AbstractInsnNode ret : ctor.instructions.toArray()) {
                if (ret.getOpcode() == Opcodes.RETURN) {
                    InsnList again = new InsnList();
                    Map<LabelNode, LabelNode> map = new HashMap<>();
                    for (AbstractInsnNode i : code) {
                        if (i instanceof LabelNode l) {
                            map.put(l, new LabelNode());
                        }
                    }
                    for (AbstractInsnNode i : code) {
                        again.add(i.clone(map));
                    }
                    // The initialiser code goes before each return of the constructor, so
                    // constructor code after super() still sees these fields unset. Mixin by
                    // default places mixin initialisers straight after the super() call.
                    ctor.instructions.insertBefore(ret, again);
                }
            }
        }
    }

    private static boolean callsThis(MethodNode ctor, ClassNode target) {
        for (AbstractInsnNode insn : ctor.instructions) {
            if (insn instanceof MethodInsnNode m && m.name.equals("<init>") && m.getOpcode() == Opcodes.INVOKESPECIAL) {
                return m.owner.equals(target.name);
            }
        }
        return false;
    }

    private static MethodNode findOrCreateClinit(ClassNode target) {
        for (MethodNode method : target.methods) {
            if (method.name.equals("<clinit>")) {
                return method;
            }
        }
        MethodNode clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        clinit.instructions.add(new InsnNode(Opcodes.RETURN));
        target.methods.add(clinit);
        return clinit;
    }

    private void inject(ClassNode target, MethodNode handler, String handlerName, AnnotationNode inject, JsonObject refs) {
        boolean cancellable = (Boolean) value(inject, "cancellable", false);
        List<?> methods = (List<?>) value(inject, "method", List.of());
        // Only the first @At of the array and its value are read. Any value other than HEAD or
        // TAIL is handled as RETURN. Target, ordinal, shift and the other @At settings that Mixin
        // uses to pick points such as INVOKE or FIELD are ignored.
        String at = (String) value((AnnotationNode) ((List<?>) value(inject, "at", null)).get(0), "value", "HEAD");
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        for (Object selector : methods) {
            String ref = refs.has((String) selector) ? refs.get((String) selector).getAsString() : (String) selector;
            if (ref.startsWith("L") && ref.contains(";")) {
                ref = ref.substring(ref.indexOf(';') + 1); // owner is the target itself
            }
            String name = ref.contains("(") ? ref.substring(0, ref.indexOf('(')) : ref;
            String desc = ref.contains("(") ? ref.substring(ref.indexOf('(')) : null;
            MethodNode found = null;
            for (MethodNode m : target.methods) {
                if (m.name.equals(name) && (desc != null ? m.desc.equals(desc)
                        : handlerArgs.length == 1 || sameArgs(Type.getArgumentTypes(m.desc), handlerArgs))) {
                    found = m;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("Mixin target " + target.name + "." + ref + " not found for " + handlerName);
            }
            weave(target, found, handler, handlerName, at, cancellable);
        }
    }

    private static boolean sameArgs(Type[] targetArgs, Type[] handlerArgs) {
        if (targetArgs.length != handlerArgs.length - 1) {
            return false;
        }
        for (int i = 0; i < targetArgs.length; i++) {
            if (!targetArgs[i].equals(handlerArgs[i])) {
                return false;
            }
        }
        return true;
    }

    private void weave(ClassNode target, MethodNode method, MethodNode handler, String handlerName, String at, boolean cancellable) {
        Type returnType = Type.getReturnType(method.desc);
        boolean returnable = returnType.getSort() != Type.VOID;
        if (at.equals("HEAD")) {
            method.instructions.insert(callback(target, method, handler, handlerName, cancellable, returnable, -1, true));
            return;
        }
        List<AbstractInsnNode> returns = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() >= Opcodes.IRETURN && insn.getOpcode() <= Opcodes.RETURN && !earlyReturns.contains(insn)) {
                returns.add(insn);
            }
        }
        if (at.equals("TAIL")) {
            returns = returns.subList(returns.size() - 1, returns.size());
        }
        for (AbstractInsnNode ret : returns) {
            int value = -1;
            InsnList before = new InsnList();
            if (returnable) {
                value = method.maxLocals;
                method.maxLocals += returnType.getSize();
                before.add(new VarInsnNode(returnType.getOpcode(Opcodes.ISTORE), value));
            }
            before.add(callback(target, method, handler, handlerName, cancellable, returnable, value, false));
            method.instructions.insertBefore(ret, before);
        }
    }

    /** Builds the callback info, calls the handler, and (HEAD, cancellable) returns early when it was cancelled. */
    private InsnList callback(ClassNode target, MethodNode method, MethodNode handler, String handlerName,
                              boolean cancellable, boolean returnable, int valueLocal, boolean head) {
        Type returnType = Type.getReturnType(method.desc);
        boolean isStatic = (method.access & Opcodes.ACC_STATIC) != 0;
        int ci = method.maxLocals++;
        InsnList code = new InsnList();
        String owner = returnable ? CIR : CI;
        code.add(new TypeInsnNode(Opcodes.NEW, owner));
        code.add(new InsnNode(Opcodes.DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
        if (valueLocal >= 0) {
            code.add(new VarInsnNode(returnType.getOpcode(Opcodes.ILOAD), valueLocal));
            box(code, returnType);
            code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, owner, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else {
            code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, owner, "<init>", "(Ljava/lang/String;Z)V"));
        }
        code.add(new VarInsnNode(Opcodes.ASTORE, ci));
        boolean staticHandler = (handler.access & Opcodes.ACC_STATIC) != 0;
        if (!staticHandler) {
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        }
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        int local = isStatic ? 0 : 1;
        // Handler parameters before the callback info are filled from the target's leading
        // parameter slots. The locals setting of @Inject is never read, so Mixin's local capture
        // does not happen here.
        for (int i = 0; i < handlerArgs.length - 1; i++) {
            code.add(new VarInsnNode(handlerArgs[i].getOpcode(Opcodes.ILOAD), local));
            local += handlerArgs[i].getSize();
        }
        code.add(new VarInsnNode(Opcodes.ALOAD, ci));
        int opcode = staticHandler ? Opcodes.INVOKESTATIC
                : (handler.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        code.add(new MethodInsnNode(opcode, target.name, handlerName, handler.desc));
        if (valueLocal >= 0) {
            code.add(new VarInsnNode(Opcodes.ALOAD, ci));
            unbox(code, returnType);
        } else if (cancellable && head) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(Opcodes.ALOAD, ci));
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            code.add(new JumpInsnNode(Opcodes.IFEQ, proceed));
            if (returnable) {
                code.add(new VarInsnNode(Opcodes.ALOAD, ci));
                unbox(code, returnType);
            }
            AbstractInsnNode early = new InsnNode(returnType.getOpcode(Opcodes.IRETURN));
            earlyReturns.add(early);
            code.add(early);
            code.add(proceed);
        }
        return code;
    }

    private static void box(InsnList code, Type type) {
        if (type.getSort() < Type.ARRAY) {
            String wrapper = wrapper(type);
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, wrapper, "valueOf", "(" + type.getDescriptor() + ")L" + wrapper + ";"));
        }
    }

    private static void unbox(InsnList code, Type type) {
        if (type.getSort() < Type.ARRAY) {
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CIR, "getReturnValue" + type.getDescriptor(), "()" + type.getDescriptor()));
        } else {
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName()));
        }
    }

    private static String wrapper(Type type) {
        return switch (type.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.CHAR -> "java/lang/Character";
            case Type.BYTE -> "java/lang/Byte";
            case Type.SHORT -> "java/lang/Short";
            case Type.INT -> "java/lang/Integer";
            case Type.FLOAT -> "java/lang/Float";
            case Type.LONG -> "java/lang/Long";
            default -> "java/lang/Double";
        };
    }

    private static boolean has(List<AnnotationNode> annotations, String simpleName) {
        if (annotations != null) {
            for (AnnotationNode a : annotations) {
                if (a.desc.endsWith("/" + simpleName + ";")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object value(AnnotationNode annotation, String key, Object fallback) {
        for (int i = 0; annotation != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) {
                return annotation.values.get(i + 1);
            }
        }
        return fallback;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode a : annotations) {
                if (a.desc.equals(desc)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Computes frames from the class files in the folder and on the classpath, without loading the classes. */
    private final class HierarchyWriter extends ClassWriter {
        HierarchyWriter() {
            super(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        }

        @Override
        protected String getCommonSuperClass(String a, String b) {
            List<String> chain = new ArrayList<>();
            for (String c = a; c != null; c = superOf(c)) {
                if (isInterface(c)) {
                    return "java/lang/Object";
                }
                chain.add(c);
            }
            for (String c = b; c != null; c = superOf(c)) {
                if (isInterface(c)) {
                    return "java/lang/Object";
                }
                if (chain.contains(c)) {
                    return c;
                }
            }
            return "java/lang/Object";
        }

        private String superOf(String name) {
            ClassNode node = targets.get(name);
            return node != null ? node.superName : header(name).getSuperName();
        }

        private boolean isInterface(String name) {
            ClassNode node = targets.get(name);
            return ((node != null ? node.access : header(name).getAccess()) & Opcodes.ACC_INTERFACE) != 0;
        }

        private ClassReader header(String name) {
            try {
                Path file = classes.resolve(name + ".class");
                if (Files.exists(file)) {
                    return new ClassReader(Files.readAllBytes(file));
                }
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                try (InputStream in = loader.getResourceAsStream(name + ".class")) {
                    return new ClassReader(in != null ? in.readAllBytes()
                            : Object.class.getResourceAsStream("/" + name + ".class").readAllBytes());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
